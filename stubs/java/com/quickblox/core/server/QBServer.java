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
import com.quickblox.videochat.webrtc.QBRTCConfig;

import org.jivesoftware.smack.ConnectionListener;

import java.io.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class QBServer {
    public interface Call<T> {
        T run(QBServer server) throws QBResponseException;
    }

    private static final QBServer INSTANCE = new QBServer();

    // Bumped by reset(): work posted before a reset is dropped.
    private volatile int generation;
    private State st = new State();

    // Everything reset() forgets.
    private static final class State {
        final Map<Integer, QBUser> users = new LinkedHashMap<>();
        int nextUserId = 1;
        Integer sessionUserId;
        QBUser chatUser;
        final Set<String> joined = new HashSet<>();
        final Map<String, QBChatDialog> dialogs = new HashMap<>();
        final Map<String, List<QBChatMessage>> histories = new HashMap<>();
        long nextDialogNumber = 1;
        final CopyOnWriteArrayList<QBChatDialogMessageListener> messageListeners = new CopyOnWriteArrayList<>();
        final List<ConnectionListener> connectionListeners = new ArrayList<>();
        QBChatService.ConfigurationBuilder chatConfiguration = new QBChatService.ConfigurationBuilder();
        boolean reconnectionAllowed;
        final List<QBEvent> events = new ArrayList<>();
        final Set<Integer> pushSubscribers = new HashSet<>();
    }

    public static QBServer get() {
        return INSTANCE;
    }

    public void reset() {
        synchronized (this) {
            generation++;
            st = new State();
        }
        QBRTCConfig.setAnswerTimeInterval(60);
        QBSettings.getInstance().init(null, null, null, null);
        QBSettings.getInstance().setAccountKey(null);
    }

    public static <T> Performer<T> request(Call<T> call) {
        return () -> INSTANCE.execute(call);
    }

    /**
     * Unlike the SDK, which does network work off the main thread, both the call and its callback
     * run on the main looper, so the callback always comes after the calling method has returned.
     */
    public <T> void async(Call<T> call, QBEntityCallback<T> callback) {
        post(() -> {
            try {
                callback.onSuccess(execute(call), new Bundle());
            } catch (QBResponseException e) {
                callback.onError(e);
            }
        });
    }

    public <T> T execute(Call<T> call) throws QBResponseException {
        if (!QBSettings.getInstance().isInitialized()) {
            throw new QBResponseException(401, "application credentials not set");
        }
        synchronized (this) {
            return call.run(this);
        }
    }

    public void post(Runnable task) {
        postDelayed(task, 0);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        int postedIn = generation;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (postedIn == generation) task.run();
        }, delayMillis);
    }

    public QBUser signUp(QBUser user) throws QBResponseException {
        if (isBlank(user.getLogin()) || isBlank(user.getPassword()) || findByLogin(user.getLogin()) != null) {
            throw new QBResponseException(422, "login is blank or has already been taken");
        }
        QBUser stored = copy(user);
        stored.setId(st.nextUserId++);
        long now = System.currentTimeMillis();
        stored.setCreatedAt(new Date(now));
        stored.setUpdatedAt(new Date(now));
        stored.setLastRequestAt(new Date(now));
        st.users.put(stored.getId(), stored);
        return copy(stored);
    }

    public QBUser signIn(QBUser user) throws QBResponseException {
        QBUser stored = findByLogin(user.getLogin());
        checkPassword(stored, user);
        stored.setLastRequestAt(new Date());
        st.sessionUserId = stored.getId();
        return copy(stored);
    }

    public Void signOut() {
        st.sessionUserId = null;
        return null;
    }

    public QBUser userByLogin(String login) throws QBResponseException {
        return noPassword(found(findByLogin(login), "login " + login));
    }

    public ArrayList<QBUser> users(QBPagedRequestBuilder builder) throws QBResponseException {
        List<QBUser> all = new ArrayList<>(st.users.values());
        // Only order rules take effect here; filter rules that the real server applies are
        // ignored, and the order parser reads just the first and last words, so the type word is
        // not checked.
        for (GenericQueryRule rule : builder.getRules()) {
            if ("order".equals(rule.getParam())) all.sort(order(String.valueOf(rule.getValue())));
        }
        ArrayList<QBUser> page = new ArrayList<>();
        int from = (builder.getPage() - 1) * builder.getPerPage();
        for (int i = from; i < all.size() && i < from + builder.getPerPage(); i++) {
            page.add(noPassword(all.get(i)));
        }
        return page;
    }

    public QBUser updateUser(QBUser user) throws QBResponseException {
        QBUser stored = found(st.users.get(user.getId()), "user " + user.getId());
        if (user.getFullName() != null) stored.setFullName(user.getFullName());
        if (user.getEmail() != null) stored.setEmail(user.getEmail());
        if (user.getPhone() != null) stored.setPhone(user.getPhone());
        if (user.getCustomData() != null) stored.setCustomData(user.getCustomData());
        stored.setUpdatedAt(new Date());
        QBUser result = noPassword(stored);
        // Login and password are never changed here, unlike the real server; the caller's password
        // is only echoed back in the result.
        result.setPassword(user.getPassword());
        return result;
    }

    /**
     * No check ties the id to the signed-in user here, whereas the real server lets a session
     * delete only its own user.
     */
    public Void deleteUser(int id) throws QBResponseException {
        found(st.users.remove(id), "user " + id);
        if (st.sessionUserId != null && st.sessionUserId == id) st.sessionUserId = null;
        st.pushSubscribers.remove(id);
        return null;
    }

    public synchronized QBUser user(int id) {
        QBUser stored = st.users.get(id);
        return stored == null ? null : noPassword(stored);
    }

    public synchronized void setLastRequestAt(int userId, Date date) {
        st.users.get(userId).setLastRequestAt(copy(date));
    }

    private QBUser findByLogin(String login) {
        for (QBUser stored : st.users.values()) {
            if (stored.getLogin().equals(login)) return stored;
        }
        return null;
    }

    private static void checkPassword(QBUser stored, QBUser given) throws QBResponseException {
        if (stored == null || given.getPassword() == null || !given.getPassword().equals(stored.getPassword())) {
            throw new QBResponseException(401, "wrong login or password");
        }
    }

    private static <T> T found(T stored, String what) throws QBResponseException {
        if (stored == null) throw new QBResponseException(404, "not found: " + what);
        return stored;
    }

    /** "desc|asc <type> <field>". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<QBUser> order(String rule) throws QBResponseException {
        String[] parts = rule.trim().split("\\s+");
        Function<QBUser, Comparable> key;
        switch (parts[parts.length - 1]) {
            case "updated_at": key = QBUser::getUpdatedAt; break;
            case "created_at": key = QBUser::getCreatedAt; break;
            case "last_request_at": key = QBUser::getLastRequestAt; break;
            case "id": key = QBUser::getId; break;
            case "full_name": key = QBUser::getFullName; break;
            default: key = null;
        }
        if (key == null || !parts[0].matches("asc|desc")) {
            throw new QBResponseException(422, "unsupported order: " + rule);
        }
        Comparator<QBUser> comparator = Comparator.comparing(key, Comparator.nullsFirst(Comparator.naturalOrder()));
        return parts[0].equals("desc") ? comparator.reversed() : comparator;
    }

    public Void chatLogin(QBUser user) throws QBResponseException {
        QBUser stored = user.getLogin() != null ? findByLogin(user.getLogin()) : st.users.get(user.getId());
        checkPassword(stored, user);
        st.chatUser = copy(stored);
        st.joined.clear();
        for (QBChatDialog dialog : st.dialogs.values()) {
            if (st.chatConfiguration.isAutojoinEnabled() && dialog.getOccupants().contains(stored.getId())) {
                st.joined.add(dialog.getDialogId());
            }
        }
        return null;
    }

    public synchronized void chatLogout() {
        st.chatUser = null;
        st.joined.clear();
    }

    public synchronized boolean isChatLoggedIn() {
        return st.chatUser != null;
    }

    public synchronized QBUser chatUser() {
        return st.chatUser == null ? null : copy(st.chatUser);
    }

    public synchronized void setChatConfiguration(QBChatService.ConfigurationBuilder configuration) {
        st.chatConfiguration = configuration;
        st.reconnectionAllowed = configuration.isReconnectionAllowed();
    }

    public synchronized boolean isReconnectionAllowed() {
        return st.reconnectionAllowed;
    }

    public synchronized void setReconnectionAllowed(boolean allowed) {
        st.reconnectionAllowed = allowed;
    }

    public synchronized void addConnectionListener(ConnectionListener listener) {
        st.connectionListeners.add(listener);
    }

    public synchronized void removeConnectionListener(ConnectionListener listener) {
        st.connectionListeners.remove(listener);
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        st.messageListeners.addIfAbsent(listener);
    }

    public void removeMessageListener(QBChatDialogMessageListener listener) {
        st.messageListeners.remove(listener);
    }

    public QBChatDialog createDialog(QBChatDialog dialog) {
        dialog = copy(dialog);
        dialog.setDialogId(null);
        return addDialog(dialog);
    }

    /** For tests: stores a dialog under its own id (or a new one when it has none). */
    public synchronized QBChatDialog addDialog(QBChatDialog dialog) {
        QBChatDialog stored = copy(dialog);
        if (isBlank(stored.getDialogId())) {
            stored.setDialogId(String.format(Locale.US, "%08x%016x", System.currentTimeMillis() / 1000, st.nextDialogNumber++));
        }
        st.dialogs.put(stored.getDialogId(), stored);
        st.histories.putIfAbsent(stored.getDialogId(), new ArrayList<>());
        return copy(stored);
    }

    public QBChatDialog dialog(String dialogId) throws QBResponseException {
        return copy(found(st.dialogs.get(dialogId), "dialog " + dialogId));
    }

    public void joinDialog(String dialogId) throws QBResponseException {
        if (st.chatUser == null) throw new QBResponseException(401, "not logged in to chat");
        dialog(dialogId);
        st.joined.add(dialogId);
    }

    public synchronized boolean isJoined(String dialogId) {
        return st.joined.contains(dialogId);
    }

    public ArrayList<QBChatMessage> history(String dialogId, int limit) throws QBResponseException {
        dialog(dialogId);
        ArrayList<QBChatMessage> result = new ArrayList<>();
        for (QBChatMessage message : st.histories.get(dialogId)) {
            if (result.size() >= limit) break;
            result.add(copy(message));
        }
        return result;
    }

    public Void sendMessage(String dialogId, QBChatMessage message) throws QBResponseException {
        if (!isJoined(dialogId)) throw new QBResponseException(403, "dialog not joined");
        message.setSenderId(st.chatUser.getId());
        return store(dialogId, message, message.isSaveToHistory());
    }

    /** For tests: a message from another user (senderId as given). */
    public synchronized void postMessage(String dialogId, QBChatMessage message) {
        store(dialogId, message, true);
    }

    // Stamps and stores the message, then hands each incoming-messages listener its own copy.
    private Void store(String dialogId, QBChatMessage message, boolean saveToHistory) {
        message.setDialogId(dialogId);
        if (message.getDateSent() == 0) message.setDateSent(System.currentTimeMillis() / 1000);
        if (saveToHistory) st.histories.get(dialogId).add(copy(message));
        QBChatMessage sent = copy(message);
        post(() -> {
            for (QBChatDialogMessageListener listener : st.messageListeners) {
                listener.processMessage(dialogId, copy(sent), sent.getSenderId());
            }
        });
        return null;
    }

    public QBEvent createEvent(QBEvent event) {
        // Events are only recorded for tests to read through events(); no push or email is sent,
        // unlike the real server.
        st.events.add(copy(event));
        return copy(event);
    }

    public synchronized List<QBEvent> events() {
        List<QBEvent> all = new ArrayList<>();
        for (QBEvent event : st.events) all.add(copy(event));
        return all;
    }

    /** Subscribes the signed-in user, else the chat user. */
    public Void subscribe() throws QBResponseException {
        // Only the user id is recorded; no device or push token is registered, unlike a real
        // subscription.
        st.pushSubscribers.add(found(currentUserId(), "signed-in user"));
        return null;
    }

    // The current user's subscription, or all when nobody is signed in.
    public Void unsubscribe() {
        Integer userId = currentUserId();
        // With nobody signed in, this stub drops every subscription, whereas a real unsubscribe
        // removes only the device's own.
        if (userId == null) st.pushSubscribers.clear();
        else st.pushSubscribers.remove(userId);
        return null;
    }

    private Integer currentUserId() {
        return st.sessionUserId != null ? st.sessionUserId : st.chatUser != null ? st.chatUser.getId() : null;
    }

    // Deep copy: stored objects are never handed out.
    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static QBUser noPassword(QBUser user) {
        QBUser copy = copy(user);
        copy.setPassword(null);
        return copy;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
