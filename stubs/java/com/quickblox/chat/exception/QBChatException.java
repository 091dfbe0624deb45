/* Stand-in for the QuickBlox SDK's QBChatException (the real SDK and its server can't be had here). */
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
    public QBChatException(String message) {
        super(message);
    }
}
