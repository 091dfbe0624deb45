/* Stand-in for the QuickBlox SDK's QBChatService (the real SDK and its server can't be had here). */
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

import java.lang.reflect.Proxy;

/**
 * The chat connection. Login state, listeners and configuration live in QBServer, so
 * QBServer.reset() clears them. Connection listeners hear connected + authenticated after a login
 * and connectionClosed after a logout.
 */
public class QBChatService {
    private static final String CHAT_HOST = "chat.quickblox.com";
    private static final QBChatService INSTANCE = new QBChatService();

    private final QBIncomingMessagesManager incomingMessagesManager = new QBIncomingMessagesManager();

    private QBChatService() {
    }

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    /** Used by the next login; also sets whether reconnection is allowed. */
    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
        QBServer.get().setChatConfiguration(builder);
    }

    public void addConnectionListener(ConnectionListener listener) {
        QBServer.get().addConnectionListener(listener);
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
    public void login(final QBUser user, final QBEntityCallback<Void> callback) {
        final QBServer server = QBServer.get();
        server.post(new Runnable() {
            @Override
            public void run() {
                try {
                    server.execute(s -> s.chatLogin(user));
                } catch (QBResponseException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return;
                }
                XMPPConnection connection = connection();
                for (ConnectionListener listener : server.connectionListeners()) {
                    listener.connected(connection);
                    listener.authenticated(connection, false);
                }
                if (callback != null) {
                    callback.onSuccess(null, new Bundle());
                }
            }
        });
    }

    /** Ends the chat login (joined dialogs are left); succeeds also when not logged in. */
    public void logout(final QBEntityCallback<Void> callback) {
        final QBServer server = QBServer.get();
        server.post(new Runnable() {
            @Override
            public void run() {
                if (server.chatLogout()) {
                    for (ConnectionListener listener : server.connectionListeners()) {
                        listener.connectionClosed();
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null, new Bundle());
                }
            }
        });
    }

    /** The logged-in chat user (with the password used to log in), or null. */
    public QBUser getUser() {
        return QBServer.get().chatUser();
    }

    public QBIncomingMessagesManager getIncomingMessagesManager() {
        return incomingMessagesManager;
    }

    /** A view of the chat connection for ConnectionListeners; it answers state queries only. */
    private static XMPPConnection connection() {
        return (XMPPConnection) Proxy.newProxyInstance(XMPPConnection.class.getClassLoader(),
                new Class<?>[]{XMPPConnection.class}, (proxy, method, args) -> {
                    QBServer server = QBServer.get();
                    ConfigurationBuilder configuration = server.chatConfiguration();
                    QBUser user = server.chatUser();
                    switch (method.getName()) {
                        case "isConnected":
                        case "isAuthenticated":
                            return user != null;
                        case "isAnonymous":
                        case "isUsingCompression":
                            return false;
                        case "isSecureConnection":
                            return configuration.isUseTls();
                        case "getServiceName":
                        case "getHost":
                            return CHAT_HOST;
                        case "getPort":
                            return configuration.port;
                        case "getUser":
                            return user == null ? null
                                    : user.getId() + "-" + QBSettings.getInstance().getApplicationId() + "@" + CHAT_HOST;
                        case "addConnectionListener":
                            server.addConnectionListener((ConnectionListener) args[0]);
                            return null;
                        case "removeConnectionListener":
                            server.removeConnectionListener((ConnectionListener) args[0]);
                            return null;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "QBChatConnection[" + (user == null ? "closed" : user.getId()) + "]";
                        default:
                            throw new UnsupportedOperationException(
                                    "XMPPConnection." + method.getName() + " is not available in the QuickBlox stand-in");
                    }
                });
    }

    /** Chat connection options. */
    public static class ConfigurationBuilder {
        private int socketTimeout = 60;
        private boolean useTls = true;
        private boolean keepAlive = true;
        private boolean autojoinEnabled;
        private boolean autoMarkDelivered = true;
        private boolean reconnectionAllowed;
        private boolean allowListenNetwork;
        private int port = 5223;

        public int getSocketTimeout() {
            return socketTimeout;
        }

        public void setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
        }

        public boolean isUseTls() {
            return useTls;
        }

        public void setUseTls(boolean useTls) {
            this.useTls = useTls;
        }

        public boolean getKeepAlive() {
            return keepAlive;
        }

        public void setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
        }

        /** When on, a chat login joins every dialog that lists the user as an occupant. */
        public boolean isAutojoinEnabled() {
            return autojoinEnabled;
        }

        public void setAutojoinEnabled(boolean autojoinEnabled) {
            this.autojoinEnabled = autojoinEnabled;
        }

        public boolean isAutoMarkDelivered() {
            return autoMarkDelivered;
        }

        public void setAutoMarkDelivered(boolean autoMarkDelivered) {
            this.autoMarkDelivered = autoMarkDelivered;
        }

        public boolean isReconnectionAllowed() {
            return reconnectionAllowed;
        }

        public void setReconnectionAllowed(boolean reconnectionAllowed) {
            this.reconnectionAllowed = reconnectionAllowed;
        }

        public void setAllowListenNetwork(boolean allowListenNetwork) {
            this.allowListenNetwork = allowListenNetwork;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }
}
