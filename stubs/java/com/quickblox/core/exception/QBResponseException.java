/* Stand-in for the QuickBlox SDK's QBResponseException (the real SDK and its server can't be had here). */
package com.quickblox.core.exception;

/** An error answer of the server, with its HTTP status code. */
public class QBResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int httpStatusCode;

    public QBResponseException(int httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
