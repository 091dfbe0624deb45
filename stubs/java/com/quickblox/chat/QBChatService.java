/* Stand-in for the QuickBlox SDK's QBChatService (the real SDK and its server can't be had here). */
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;

public class QBChatService {
    private static final QBChatService INSTANCE = new QBChatService();
    private final QBIncomingMessagesManager incomingMessagesManager = new QBIncomingMessagesManager();

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    /**
     * Only autojoin and reconnection are read from this builder here; port, TLS, timeout and
     * keep-alive are stored but never used to open a connection, unlike the SDK.
     */
    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
        QBServer.get().setChatConfiguration(builder);
    }

    /**
     * Listeners are only stored in this stub and never notified, whereas Smack calls them when the
     * connection opens, closes or fails.
     */
    public void addConnectionListener(ConnectionListener listener) {
        QBServer.get().addConnectionListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        QBServer.get().removeConnectionListener(listener);
    }

    public boolean getReconnectionAllowed() {
        return QBServer.get().isReconnectionAllowed();
    }

    public void setReconnectionAllowed(boolean allowed) {
        QBServer.get().setReconnectionAllowed(allowed);
    }

    public boolean isLoggedIn() {
        return QBServer.get().isChatLoggedIn();
    }

    /** Logs in with the user's login (or id) and password; 401 when they don't match a stored user. */
    public void login(QBUser user, QBEntityCallback<Void> callback) {
        // No XMPP connection is made here: login only matches the stored users, and both the work
        // and the callback run on the main looper.
        QBServer.get().async(s -> s.chatLogin(user), callback);
    }

    public void logout(QBEntityCallback<Void> callback) {
        QBServer server = QBServer.get();
        server.post(() -> {
            server.chatLogout();
            if (callback != null) callback.onSuccess(null, new Bundle());
        });
    }

    public QBUser getUser() {
        return QBServer.get().chatUser();
    }

    public QBIncomingMessagesManager getIncomingMessagesManager() {
        return incomingMessagesManager;
    }

    public static class ConfigurationBuilder {
        private int socketTimeout = 60;
        private boolean useTls = true;
        private boolean keepAlive = true;
        private boolean autojoinEnabled;
        private boolean autoMarkDelivered = true;
        private boolean reconnectionAllowed;
        private boolean allowListenNetwork;
        private int port = 5223;

        public int getSocketTimeout() { return socketTimeout; }
        public void setSocketTimeout(int socketTimeout) { this.socketTimeout = socketTimeout; }
        public boolean isUseTls() { return useTls; }
        public void setUseTls(boolean useTls) { this.useTls = useTls; }
        public boolean getKeepAlive() { return keepAlive; }
        public void setKeepAlive(boolean keepAlive) { this.keepAlive = keepAlive; }
        public boolean isAutojoinEnabled() { return autojoinEnabled; }
        public void setAutojoinEnabled(boolean autojoinEnabled) { this.autojoinEnabled = autojoinEnabled; }
        public boolean isAutoMarkDelivered() { return autoMarkDelivered; }
        public void setAutoMarkDelivered(boolean autoMarkDelivered) { this.autoMarkDelivered = autoMarkDelivered; }
        public boolean isReconnectionAllowed() { return reconnectionAllowed; }
        public void setReconnectionAllowed(boolean reconnectionAllowed) { this.reconnectionAllowed = reconnectionAllowed; }
        public void setAllowListenNetwork(boolean allowListenNetwork) { this.allowListenNetwork = allowListenNetwork; }
        public void setPort(int port) { this.port = port; }
    }
}
