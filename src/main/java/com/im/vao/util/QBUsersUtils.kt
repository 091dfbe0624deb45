/*
 * Wrappers that start QuickBlox user requests asynchronously: a lookup by login, a paged user
 * list, deleting a user and ending the session. Each result goes to the caller's callback, except
 * in signOut, which only logs it.
 */
package com.im.vao.util

import android.os.Bundle
import android.util.Log
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.request.QBPagedRequestBuilder
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser

private const val TAG = "QBUsersUtils"

fun loadUsersByLogin(login: String, callback: QBEntityCallback<QBUser>) {
    QBUsers.getUserByLogin(login).performAsync(callback)
}

/**
 * Paging and filters come entirely from the builder the caller sets up.
 */
fun loadUsersByPagedRequestBuilder(
    callback: QBEntityCallback<ArrayList<QBUser>>,
    requestBuilder: QBPagedRequestBuilder
) {
    QBUsers.getUsers(requestBuilder).performAsync(callback)
}

fun deleteCurrentUser(currentQbUserID: Int, callback: QBEntityCallback<Void>) {
    QBUsers.deleteUser(currentQbUserID).performAsync(callback)
}

// Ends the QuickBlox REST session; the result is only logged.
fun signOut() {
    QBUsers.signOut().performAsync(object : QBEntityCallback<Void> {
        override fun onSuccess(result: Void?, params: Bundle?) {
            Log.d(TAG, "Signed out")
        }

        override fun onError(e: QBResponseException?) {
            Log.e(TAG, "Sign out failed: ${e?.message}")
        }
    })
}
