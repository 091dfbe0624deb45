/* Stand-in for the QuickBlox cloud server behind the SDK (the real SDK and its server can't be had here). */
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.Performer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.GenericQueryRule;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;

import org.jivesoftware.smack.ConnectionListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process QuickBlox server: users, the chat connection, dialogs and their history, push
 * events and subscriptions, and call sessions. The SDK stand-ins only talk to this object; tests
 * use it directly and call {@link #reset()} between cases. Stored objects are never handed out:
 * callers get copies (users from lists carry no password).
 */
public final class QBServer {

    /** One request executed against the server while it is locked. */
    public interface Call<T> {
        T run(QBServer server) throws QBResponseException;
    }

    private static final QBServer INSTANCE = new QBServer();

    /** Bumped by reset(): work posted before a reset is dropped. */
    private volatile int generation;

    private final Map<Integer, QBUser> users = new LinkedHashMap<Integer, QBUser>();
    private int nextUserId = 1;
    private Integer sessionUserId;

    private QBUser chatUser;
    private final Set<String> joinedDialogs = new LinkedHashSet<String>();
    private final Map<String, QBChatDialog> dialogs = new LinkedHashMap<String, QBChatDialog>();
    private final Map<String, List<QBChatMessage>> histories = new HashMap<String, List<QBChatMessage>>();
    private long nextDialogNumber = 1;
    private final List<QBChatDialogMessageListener> messageListeners =
            new CopyOnWriteArrayList<QBChatDialogMessageListener>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private QBChatService.ConfigurationBuilder chatConfiguration = new QBChatService.ConfigurationBuilder();
    private boolean reconnectionAllowed;

    private final List<QBEvent> events = new ArrayList<QBEvent>();
    private final Set<Integer> pushSubscribers = new LinkedHashSet<Integer>();

    private final Map<String, QBRTCSession> rtcSessions = new LinkedHashMap<String, QBRTCSession>();
    private long answerTimeIntervalSeconds = 60;

    private QBServer() {
    }

    public static QBServer get() {
        return INSTANCE;
    }

    /** Forgets everything: users, chat login and listeners, dialogs, events, sessions and settings. */
    public void reset() {
        synchronized (this) {
            generation++;
            users.clear();
            nextUserId = 1;
            sessionUserId = null;
            chatUser = null;
            joinedDialogs.clear();
            dialogs.clear();
            histories.clear();
            nextDialogNumber = 1;
            messageListeners.clear();
            connectionListeners.clear();
            chatConfiguration = new QBChatService.ConfigurationBuilder();
            reconnectionAllowed = false;
            events.clear();
            pushSubscribers.clear();
            rtcSessions.clear();
            answerTimeIntervalSeconds = 60;
        }
        QBSettings settings = QBSettings.getInstance();
        settings.init(null, null, null, null);
        settings.setAccountKey(null);
    }

    // ---- requests and the main looper ----

    /** A request whose async result is posted to the main looper. */
    public static <T> Performer<T> request(final Call<T> call) {
        return new Performer<T>() {
            @Override
            public T perform() throws QBResponseException {
                return INSTANCE.execute(call);
            }

            @Override
            public void performAsync(final QBEntityCallback<T> callback) {
                INSTANCE.post(new Runnable() {
                    @Override
                    public void run() {
                        T result;
                        try {
                            result = INSTANCE.execute(call);
                        } catch (QBResponseException e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(result, new Bundle());
                        }
                    }
                });
            }
        };
    }

    /** Runs a call after checking the application credentials (401 when QBSettings is not initialised). */
    public <T> T execute(Call<T> call) throws QBResponseException {
        if (!QBSettings.getInstance().isInitialized()) {
            throw new QBResponseException(401, "Unauthorized: application credentials not set (QBSettings.init)");
        }
        synchronized (this) {
            return call.run(this);
        }
    }

    public void post(Runnable task) {
        postDelayed(task, 0);
    }

    public void postDelayed(final Runnable task, long delayMillis) {
        final int postedIn = generation;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (postedIn == generation) {
                    task.run();
                }
            }
        }, delayMillis);
    }

    // ---- users ----

    public synchronized QBUser signUp(QBUser user) throws QBResponseException {
        if (user == null || isBlank(user.getLogin())) {
            throw new QBResponseException(422, "login can't be blank");
        }
        if (isBlank(user.getPassword())) {
            throw new QBResponseException(422, "password can't be blank");
        }
        if (findByLogin(user.getLogin()) != null) {
            throw new QBResponseException(422, "login has already been taken");
        }
        QBUser stored = copy(user, true);
        stored.setId(nextUserId++);
        Date now = new Date();
        stored.setCreatedAt(now);
        stored.setUpdatedAt(new Date(now.getTime()));
        stored.setLastRequestAt(new Date(now.getTime()));
        users.put(stored.getId(), stored);
        return copy(stored, true);
    }

    public synchronized QBUser signIn(QBUser user) throws QBResponseException {
        QBUser stored = user == null ? null : findByLogin(user.getLogin());
        if (stored == null || user.getPassword() == null || !user.getPassword().equals(stored.getPassword())) {
            throw new QBResponseException(401, "Unauthorized: wrong login or password");
        }
        stored.setLastRequestAt(new Date());
        sessionUserId = stored.getId();
        return copy(stored, true);
    }

    public synchronized void signOut() {
        sessionUserId = null;
    }

    public synchronized QBUser userByLogin(String login) throws QBResponseException {
        QBUser stored = findByLogin(login);
        if (stored == null) {
            throw new QBResponseException(404, "Entity you are looking for was not found: login " + login);
        }
        return copy(stored, false);
    }

    /** Users sorted by the "order" rule, then cut to the requested page. */
    public synchronized ArrayList<QBUser> users(QBPagedRequestBuilder builder) throws QBResponseException {
        QBPagedRequestBuilder request = builder != null ? builder : new QBPagedRequestBuilder();
        if (request.getPage() < 1 || request.getPerPage() < 1) {
            throw new QBResponseException(422, "page and per_page must be positive");
        }
        List<QBUser> all = new ArrayList<QBUser>(users.values());
        for (GenericQueryRule rule : request.getRules()) {
            if (!"order".equals(rule.getParam())) {
                throw new QBResponseException(422, "unsupported query rule: " + rule.getParam());
            }
            all.sort(order(String.valueOf(rule.getValue())));
        }
        ArrayList<QBUser> page = new ArrayList<QBUser>();
        long from = (long) (request.getPage() - 1) * request.getPerPage();
        for (long i = from; i < all.size() && i < from + request.getPerPage(); i++) {
            page.add(copy(all.get((int) i), false));
        }
        return page;
    }

    public synchronized QBUser updateUser(QBUser user) throws QBResponseException {
        if (user == null || user.getId() == null) {
            throw new QBResponseException(422, "user id is required");
        }
        QBUser stored = users.get(user.getId());
        if (stored == null) {
            throw new QBResponseException(404, "Entity you are looking for was not found: user " + user.getId());
        }
        if (user.getFullName() != null) {
            stored.setFullName(user.getFullName());
        }
        if (user.getEmail() != null) {
            stored.setEmail(user.getEmail());
        }
        if (user.getPhone() != null) {
            stored.setPhone(user.getPhone());
        }
        if (user.getCustomData() != null) {
            stored.setCustomData(user.getCustomData());
        }
        stored.setUpdatedAt(new Date());
        QBUser result = copy(stored, false);
        result.setPassword(user.getPassword());
        return result;
    }

    public synchronized void deleteUser(int id) throws QBResponseException {
        if (users.remove(id) == null) {
            throw new QBResponseException(404, "Entity you are looking for was not found: user " + id);
        }
        if (sessionUserId != null && sessionUserId == id) {
            sessionUserId = null;
        }
        pushSubscribers.remove(id);
    }

    /** For tests: stores a user as signUp does, without the credentials check. */
    public QBUser addUser(QBUser user) {
        try {
            return signUp(user);
        } catch (QBResponseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** For tests: all users in id order, without passwords. */
    public synchronized List<QBUser> users() {
        List<QBUser> all = new ArrayList<QBUser>();
        for (QBUser stored : users.values()) {
            all.add(copy(stored, false));
        }
        return all;
    }

    /** For tests: one user without password, or null. */
    public synchronized QBUser user(int id) {
        QBUser stored = users.get(id);
        return stored == null ? null : copy(stored, false);
    }

    public synchronized void setLastRequestAt(int userId, Date date) {
        QBUser stored = users.get(userId);
        if (stored == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        stored.setLastRequestAt(copy(date));
    }

    /** The signed-in REST user, else the chat user, else null. */
    public synchronized Integer currentUserId() {
        if (sessionUserId != null) {
            return sessionUserId;
        }
        return chatUser != null ? chatUser.getId() : null;
    }

    private QBUser findByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (QBUser stored : users.values()) {
            if (login.equals(stored.getLogin())) {
                return stored;
            }
        }
        return null;
    }

    /** "desc|asc [type] field" for updated_at, created_at, last_request_at, id and full_name. */
    private static Comparator<QBUser> order(String rule) throws QBResponseException {
        String[] parts = rule.trim().split("\\s+");
        boolean known = parts.length >= 2 && parts.length <= 3
                && ("asc".equals(parts[0]) || "desc".equals(parts[0]));
        Comparator<QBUser> comparator = null;
        if (known) {
            switch (parts[parts.length - 1]) {
                case "updated_at":
                    comparator = Comparator.comparing(QBUser::getUpdatedAt, Comparator.nullsFirst(Comparator.<Date>naturalOrder()));
                    break;
                case "created_at":
                    comparator = Comparator.comparing(QBUser::getCreatedAt, Comparator.nullsFirst(Comparator.<Date>naturalOrder()));
                    break;
                case "last_request_at":
                    comparator = Comparator.comparing(QBUser::getLastRequestAt, Comparator.nullsFirst(Comparator.<Date>naturalOrder()));
                    break;
                case "id":
                    comparator = Comparator.comparing(QBUser::getId);
                    break;
                case "full_name":
                    comparator = Comparator.comparing(QBUser::getFullName, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
                    break;
                default:
                    break;
            }
        }
        if (comparator == null) {
            throw new QBResponseException(422, "unsupported order: " + rule);
        }
        return "desc".equals(parts[0]) ? comparator.reversed() : comparator;
    }

    // ---- chat ----

    /** Checks login (or id) and password of a stored user and makes it the chat user. */
    public synchronized QBUser chatLogin(QBUser user) throws QBResponseException {
        QBUser stored = null;
        if (user != null) {
            stored = user.getLogin() != null ? findByLogin(user.getLogin()) : users.get(user.getId());
        }
        if (stored == null || user.getPassword() == null || !user.getPassword().equals(stored.getPassword())) {
            throw new QBResponseException(401, "Unauthorized: chat login failed, wrong user or password");
        }
        chatUser = copy(stored, true);
        joinedDialogs.clear();
        if (chatConfiguration.isAutojoinEnabled()) {
            for (QBChatDialog dialog : dialogs.values()) {
                if (dialog.getOccupants().contains(stored.getId())) {
                    joinedDialogs.add(dialog.getDialogId());
                }
            }
        }
        return copy(chatUser, true);
    }

    /** Ends the chat login; true when there was one. */
    public synchronized boolean chatLogout() {
        boolean wasLoggedIn = chatUser != null;
        chatUser = null;
        joinedDialogs.clear();
        return wasLoggedIn;
    }

    public synchronized boolean isChatLoggedIn() {
        return chatUser != null;
    }

    /** The chat user with the password used to log in, or null. */
    public synchronized QBUser chatUser() {
        return chatUser == null ? null : copy(chatUser, true);
    }

    public synchronized QBChatService.ConfigurationBuilder chatConfiguration() {
        return chatConfiguration;
    }

    public synchronized void setChatConfiguration(QBChatService.ConfigurationBuilder configuration) {
        chatConfiguration = configuration != null ? configuration : new QBChatService.ConfigurationBuilder();
        reconnectionAllowed = chatConfiguration.isReconnectionAllowed();
    }

    public synchronized boolean isReconnectionAllowed() {
        return reconnectionAllowed;
    }

    public synchronized void setReconnectionAllowed(boolean allowed) {
        reconnectionAllowed = allowed;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public List<ConnectionListener> connectionListeners() {
        return new ArrayList<ConnectionListener>(connectionListeners);
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(QBChatDialogMessageListener listener) {
        messageListeners.remove(listener);
    }

    public synchronized QBChatDialog createDialog(QBChatDialog dialog) throws QBResponseException {
        if (dialog == null || dialog.getType() == null) {
            throw new QBResponseException(422, "dialog type is required");
        }
        QBChatDialog stored = copy(dialog);
        stored.setDialogId(newDialogId());
        storeDialog(stored);
        return copy(stored);
    }

    /** For tests: stores a dialog under its own id (or a new one when it has none). */
    public synchronized QBChatDialog addDialog(QBChatDialog dialog) {
        QBChatDialog stored = copy(dialog);
        if (isBlank(stored.getDialogId())) {
            stored.setDialogId(newDialogId());
        }
        storeDialog(stored);
        return copy(stored);
    }

    public synchronized QBChatDialog dialog(String dialogId) throws QBResponseException {
        QBChatDialog stored = dialogId == null ? null : dialogs.get(dialogId);
        if (stored == null) {
            throw new QBResponseException(404, "Entity you are looking for was not found: dialog " + dialogId);
        }
        return copy(stored);
    }

    public synchronized void joinDialog(String dialogId) throws QBResponseException {
        if (chatUser == null) {
            throw new QBResponseException(401, "Unauthorized: log in to chat before joining a dialog");
        }
        dialog(dialogId);
        joinedDialogs.add(dialogId);
    }

    public synchronized boolean isJoined(String dialogId) {
        return chatUser != null && dialogId != null && joinedDialogs.contains(dialogId);
    }

    /** The stored history of a dialog, oldest first, at most limit messages. */
    public synchronized ArrayList<QBChatMessage> history(String dialogId, int limit) throws QBResponseException {
        dialog(dialogId);
        if (limit < 1) {
            throw new QBResponseException(422, "limit must be positive");
        }
        ArrayList<QBChatMessage> result = new ArrayList<QBChatMessage>();
        for (QBChatMessage message : histories.get(dialogId)) {
            if (result.size() >= limit) {
                break;
            }
            result.add(copy(message));
        }
        return result;
    }

    /** Sends as the chat user into a joined dialog; returns what the listeners are to receive. */
    public synchronized QBChatMessage sendMessage(String dialogId, QBChatMessage message) throws QBResponseException {
        if (message == null) {
            throw new QBResponseException(422, "message is required");
        }
        if (!isJoined(dialogId)) {
            throw new QBResponseException(403, "Forbidden: join the dialog before sending to it");
        }
        message.setSenderId(chatUser.getId());
        return store(dialogId, message, message.isSaveToHistory());
    }

    /** For tests: a message from another user (its senderId as given): stored and delivered. */
    public void postMessage(String dialogId, QBChatMessage message) {
        QBChatMessage stored;
        synchronized (this) {
            if (dialogId == null || !dialogs.containsKey(dialogId)) {
                throw new IllegalArgumentException("no dialog " + dialogId);
            }
            stored = store(dialogId, message, true);
        }
        deliver(dialogId, stored);
    }

    /** Hands a message to every incoming-messages listener on the main looper, each its own copy. */
    public void deliver(final String dialogId, final QBChatMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                for (QBChatDialogMessageListener listener : messageListeners) {
                    listener.processMessage(dialogId, copy(message), message.getSenderId());
                }
            }
        });
    }

    private QBChatMessage store(String dialogId, QBChatMessage message, boolean saveToHistory) {
        message.setDialogId(dialogId);
        if (message.getDateSent() == 0) {
            message.setDateSent(System.currentTimeMillis() / 1000);
        }
        if (saveToHistory) {
            histories.get(dialogId).add(copy(message));
        }
        return copy(message);
    }

    private void storeDialog(QBChatDialog dialog) {
        dialogs.put(dialog.getDialogId(), dialog);
        if (!histories.containsKey(dialog.getDialogId())) {
            histories.put(dialog.getDialogId(), new ArrayList<QBChatMessage>());
        }
    }

    private String newDialogId() {
        return String.format(Locale.US, "%08x%016x", System.currentTimeMillis() / 1000, nextDialogNumber++);
    }

    // ---- push notifications ----

    public synchronized QBEvent createEvent(QBEvent event) throws QBResponseException {
        if (event == null) {
            throw new QBResponseException(422, "event is required");
        }
        events.add(copy(event));
        return copy(event);
    }

    /** For tests: every event created so far, oldest first. */
    public synchronized List<QBEvent> events() {
        List<QBEvent> all = new ArrayList<QBEvent>();
        for (QBEvent event : events) {
            all.add(copy(event));
        }
        return all;
    }

    /** Subscribes this device's current user (see currentUserId) to pushes; false when nobody is signed in. */
    public synchronized boolean subscribe(boolean renew) {
        Integer userId = currentUserId();
        if (userId == null) {
            return false;
        }
        if (renew) {
            pushSubscribers.remove(userId);
        }
        pushSubscribers.add(userId);
        return true;
    }

    /** Drops the current user's subscription, or every subscription of this device when nobody is signed in. */
    public synchronized void unsubscribe() {
        Integer userId = currentUserId();
        if (userId == null) {
            pushSubscribers.clear();
        } else {
            pushSubscribers.remove(userId);
        }
    }

    public synchronized boolean isSubscribed(int userId) {
        return pushSubscribers.contains(userId);
    }

    // ---- video calls ----

    public synchronized void addSession(QBRTCSession session) {
        rtcSessions.put(session.getSessionID(), session);
    }

    /** For tests: every call session created so far (the live objects). */
    public synchronized List<QBRTCSession> sessions() {
        return new ArrayList<QBRTCSession>(rtcSessions.values());
    }

    public synchronized long answerTimeIntervalSeconds() {
        return answerTimeIntervalSeconds;
    }

    public synchronized void setAnswerTimeIntervalSeconds(long seconds) {
        answerTimeIntervalSeconds = seconds;
    }

    // ---- copies ----

    private static QBUser copy(QBUser user, boolean withPassword) {
        QBUser copy = new QBUser(user.getLogin(), withPassword ? user.getPassword() : null);
        copy.setId(user.getId());
        copy.setFullName(user.getFullName());
        copy.setEmail(user.getEmail());
        copy.setPhone(user.getPhone());
        copy.setCustomData(user.getCustomData());
        copy.setLastRequestAt(copy(user.getLastRequestAt()));
        copy.setUpdatedAt(copy(user.getUpdatedAt()));
        copy.setCreatedAt(copy(user.getCreatedAt()));
        return copy;
    }

    private static Date copy(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    private static QBChatDialog copy(QBChatDialog dialog) {
        QBChatDialog copy = new QBChatDialog();
        copy.setDialogId(dialog.getDialogId());
        copy.setType(dialog.getType());
        copy.setName(dialog.getName());
        copy.setOccupantsIds(dialog.getOccupants());
        return copy;
    }

    private static QBChatMessage copy(QBChatMessage message) {
        QBChatMessage copy = new QBChatMessage();
        copy.setBody(message.getBody());
        copy.setSaveToHistory(message.isSaveToHistory());
        copy.setSenderId(message.getSenderId());
        copy.setDialogId(message.getDialogId());
        copy.setDateSent(message.getDateSent());
        return copy;
    }

    private static QBEvent copy(QBEvent event) {
        QBEvent copy = new QBEvent();
        copy.setUserIds(event.getUserIds());
        copy.setMessage(event.getMessage());
        copy.setNotificationType(event.getNotificationType());
        return copy;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
