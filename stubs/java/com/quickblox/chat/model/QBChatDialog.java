/* Stand-in for the QuickBlox SDK's QBChatDialog (the real SDK and its server can't be had here). */
package com.quickblox.chat.model;

import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;

import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat dialog. Whether it is joined is kept by the server for the current chat login, so every
 * copy of a dialog agrees and a new chat login starts with no dialog joined.
 */
public class QBChatDialog implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dialogId;
    private QBDialogType type;
    private String name;
    private final ArrayList<Integer> occupants = new ArrayList<Integer>();
    private transient QBChatService chatService;

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOccupantsIds(List<Integer> occupantsIds) {
        occupants.clear();
        if (occupantsIds != null) {
            occupants.addAll(occupantsIds);
        }
    }

    public List<Integer> getOccupants() {
        return new ArrayList<Integer>(occupants);
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public boolean isJoined() {
        return QBServer.get().isJoined(dialogId);
    }

    /** Binds the dialog to the chat service it sends through (the stand-in has a single chat connection). */
    public void initForChat(QBChatService chatService) {
        this.chatService = chatService;
    }

    /**
     * Joins the dialog for the current chat login (401 when not logged in to chat, 404 when the
     * server has no such dialog). No earlier messages are replayed: history comes from
     * QBRestChatService.getDialogMessages.
     */
    public void join(DiscussionHistory history, final QBEntityCallback<QBChatDialog> callback) {
        final QBServer server = QBServer.get();
        server.post(new Runnable() {
            @Override
            public void run() {
                try {
                    server.execute(s -> {
                        s.joinDialog(dialogId);
                        return null;
                    });
                } catch (QBResponseException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(QBChatDialog.this, new Bundle());
                }
            }
        });
    }

    /**
     * Sends a message into the joined dialog (403 otherwise). The message is stamped with the chat
     * user as sender, this dialog's id and the date sent, stored when it is to be saved to history,
     * and then delivered to every incoming-messages listener.
     */
    public void sendMessage(final QBChatMessage message, final QBEntityCallback<Void> callback) {
        final QBServer server = QBServer.get();
        server.post(new Runnable() {
            @Override
            public void run() {
                QBChatMessage sent;
                try {
                    sent = server.execute(s -> s.sendMessage(dialogId, message));
                } catch (QBResponseException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(null, new Bundle());
                }
                server.deliver(dialogId, sent);
            }
        });
    }
}
