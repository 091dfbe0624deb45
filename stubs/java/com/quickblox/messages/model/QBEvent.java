/* Stand-in for the QuickBlox SDK's QBEvent (the real SDK and its server can't be had here). */
package com.quickblox.messages.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QBEvent implements Serializable {
    private List<Integer> userIds = new ArrayList<>();
    private String message;
    private QBNotificationType notificationType = QBNotificationType.PUSH;

    public void setUserIds(List<Integer> userIds) { this.userIds = new ArrayList<>(userIds); }
    public List<Integer> getUserIds() { return new ArrayList<>(userIds); }
    public void setMessage(String message) { this.message = message; }
    public String getMessage() { return message; }
    public void setNotificationType(QBNotificationType notificationType) { this.notificationType = notificationType; }
    public QBNotificationType getNotificationType() { return notificationType; }
}
