/* Stand-in for the QuickBlox SDK's QBNotificationType (the real SDK and its server can't be had here). */
package com.quickblox.messages.model;

public enum QBNotificationType {
    PUSH, EMAIL
}
