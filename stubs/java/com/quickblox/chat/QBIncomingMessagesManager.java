/* Stand-in for the QuickBlox SDK's QBIncomingMessagesManager (the real SDK and its server can't be had here). */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.server.QBServer;

/** Registers listeners that receive every message sent to or posted in any dialog. */
public class QBIncomingMessagesManager {
    QBIncomingMessagesManager() {
    }

    public void addDialogMessageListener(QBChatDialogMessageListener listener) {
        QBServer.get().addMessageListener(listener);
    }

    /** (Sic: the SDK's spelling.) */
    public void removeDialogMessageListrener(QBChatDialogMessageListener listener) {
        QBServer.get().removeMessageListener(listener);
    }
}
