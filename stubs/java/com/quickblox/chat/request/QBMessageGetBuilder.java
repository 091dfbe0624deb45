/* Stand-in for the QuickBlox SDK's QBMessageGetBuilder (the real SDK and its server can't be had here). */
package com.quickblox.chat.request;

public class QBMessageGetBuilder {
    private int limit = 100;

    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
}
