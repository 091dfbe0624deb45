/* Stand-in for the QuickBlox SDK's QBDialogType (the real SDK and its server can't be had here). */
package com.quickblox.chat.model;

public enum QBDialogType {
    PUBLIC_GROUP, GROUP, PRIVATE
}
