/* Stand-in for the QuickBlox SDK's Performer (the real SDK and its server can't be had here). */
package com.quickblox.core;

import com.quickblox.core.exception.QBResponseException;

/** A prepared request to the (in-process) QuickBlox server. */
public interface Performer<T> {
    /** Runs the request on the main looper and posts the outcome to the callback (which may be null). */
    void performAsync(QBEntityCallback<T> callback);

    /** Runs the request on the calling thread. */
    T perform() throws QBResponseException;
}
