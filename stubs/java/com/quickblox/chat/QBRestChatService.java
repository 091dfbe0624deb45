/* Stand-in for the QuickBlox SDK's QBRestChatService (the real SDK and its server can't be had here). */
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.Performer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;

import java.util.ArrayList;

/** Dialog requests to the in-process server. */
public final class QBRestChatService {
    private QBRestChatService() {
    }

    /** 404 when there is no such dialog. */
    public static Performer<QBChatDialog> getChatDialogById(final String dialogId) {
        return QBServer.request(server -> server.dialog(dialogId));
    }

    /** Stores a copy under a new id chosen by the server and returns it. */
    public static Performer<QBChatDialog> createChatDialog(final QBChatDialog dialog) {
        return QBServer.request(server -> server.createDialog(dialog));
    }

    /** The stored history, oldest first, at most the builder's limit. */
    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(final QBChatDialog dialog,
                                                                        final QBMessageGetBuilder builder) {
        return QBServer.request(server -> {
            if (dialog == null) {
                throw new QBResponseException(422, "dialog is required");
            }
            int limit = builder != null ? builder.getLimit() : new QBMessageGetBuilder().getLimit();
            return server.history(dialog.getDialogId(), limit);
        });
    }
}
