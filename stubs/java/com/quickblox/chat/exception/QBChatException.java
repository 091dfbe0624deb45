/* Stand-in for the QuickBlox SDK's QBChatException (the real SDK and its server can't be had here). */
package com.quickblox.chat.exception;

/** An error reported by the chat connection. */
public class QBChatException extends Exception {
    private static final long serialVersionUID = 1L;

    public QBChatException(String message) {
        super(message);
    }
}
