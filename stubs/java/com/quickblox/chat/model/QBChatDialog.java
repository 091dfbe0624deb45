/* Stand-in for the QuickBlox SDK's QBChatDialog (the real SDK and its server can't be had here). */
package com.quickblox.chat.model;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.QBServer;

import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QBChatDialog implements Serializable {
    private String dialogId;
    private QBDialogType type;
    private String name;
    private ArrayList<Integer> occupants = new ArrayList<>();
    private transient QBChatService chatService;

    public QBDialogType getType() { return type; }
    public void setType(QBDialogType type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setOccupantsIds(List<Integer> occupantsIds) { occupants = new ArrayList<>(occupantsIds); }
    public List<Integer> getOccupants() { return new ArrayList<>(occupants); }
    public String getDialogId() { return dialogId; }
    public void setDialogId(String dialogId) { this.dialogId = dialogId; }

    // Joined state is kept by the server for the current chat login, so every copy agrees.
    public boolean isJoined() {
        return QBServer.get().isJoined(dialogId);
    }

    public void initForChat(QBChatService chatService) {
        this.chatService = chatService;
    }

    /**
     * The history argument is ignored here, and joining only marks the dialog for the chat user,
     * with the callback run on the main looper.
     */
    public void join(DiscussionHistory history, QBEntityCallback<QBChatDialog> callback) {
        QBServer.get().async(s -> {
            s.joinDialog(dialogId);
            return this;
        }, callback);
    }

    public void sendMessage(QBChatMessage message, QBEntityCallback<Void> callback) {
        QBServer.get().async(s -> s.sendMessage(dialogId, message), callback);
    }
}
