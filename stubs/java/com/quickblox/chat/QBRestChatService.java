/* Stand-in for the QuickBlox SDK's QBRestChatService (the real SDK and its server can't be had here). */
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.Performer;
import com.quickblox.core.server.QBServer;

import java.util.ArrayList;

public final class QBRestChatService {
    public static Performer<QBChatDialog> getChatDialogById(String dialogId) {
        return QBServer.request(server -> server.dialog(dialogId));
    }

    public static Performer<QBChatDialog> createChatDialog(QBChatDialog dialog) {
        return QBServer.request(server -> server.createDialog(dialog));
    }

    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(QBChatDialog dialog, QBMessageGetBuilder builder) {
        // Only the builder's limit is used; messages come back oldest first.
        return QBServer.request(server -> server.history(dialog.getDialogId(), builder.getLimit()));
    }
}
