/* Stand-in for the QuickBlox SDK's QBIncomingMessagesManager (the real SDK and its server can't be had here). */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.server.QBServer;

public class QBIncomingMessagesManager {
    public void addDialogMessageListener(QBChatDialogMessageListener listener) {
        QBServer.get().addMessageListener(listener);
    }

    public void removeDialogMessageListrener(QBChatDialogMessageListener listener) {
        QBServer.get().removeMessageListener(listener);
    }
}
