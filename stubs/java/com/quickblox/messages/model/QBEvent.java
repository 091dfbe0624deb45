/* Stand-in for the QuickBlox SDK's QBEvent (the real SDK and its server can't be had here). */
package com.quickblox.messages.model;

import java.util.ArrayList;
import java.util.List;

/** A notification event: a message for a list of recipient user ids. */
public class QBEvent {
    private final List<Integer> userIds = new ArrayList<Integer>();
    private String message;
    private QBNotificationType notificationType = QBNotificationType.PUSH;

    public void setUserIds(List<Integer> userIds) {
        this.userIds.clear();
        if (userIds != null) {
            this.userIds.addAll(userIds);
        }
    }

    public List<Integer> getUserIds() {
        return new ArrayList<Integer>(userIds);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setNotificationType(QBNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public QBNotificationType getNotificationType() {
        return notificationType;
    }
}
