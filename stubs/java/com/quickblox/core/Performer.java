/* Stand-in for the QuickBlox SDK's Performer (the real SDK and its server can't be had here). */
package com.quickblox.core;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;

public interface Performer<T> {
    T perform() throws QBResponseException;

    /** Runs the request on the main looper and posts the outcome to the callback. */
    default void performAsync(QBEntityCallback<T> callback) {
        QBServer.get().async(server -> perform(), callback);
    }
}
