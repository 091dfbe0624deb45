/* Stand-in for the QuickBlox SDK's QBChatMessage (the real SDK and its server can't be had here). */
package com.quickblox.chat.model;

import java.io.Serializable;

public class QBChatMessage implements Serializable {
    private String body;
    private boolean saveToHistory;
    private Integer senderId;
    private String dialogId;
    private long dateSent;

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public boolean isSaveToHistory() { return saveToHistory; }
    public void setSaveToHistory(boolean saveToHistory) { this.saveToHistory = saveToHistory; }
    public Integer getSenderId() { return senderId; }
    public void setSenderId(Integer senderId) { this.senderId = senderId; }
    public String getDialogId() { return dialogId; }
    public void setDialogId(String dialogId) { this.dialogId = dialogId; }
    // Seconds since the epoch; stamped by the server when sent.
    public long getDateSent() { return dateSent; }
    public void setDateSent(long dateSent) { this.dateSent = dateSent; }
}
