/*
 * Reads and writes the cached user table through the App-wide DbHelper: saveAllUsers fills it from
 * server user lists, getUserFullName looks up one name, and clearDB empties it. Each of the three
 * gets its database from the helper, so whichever runs first creates the table.
 */
package com.im.vao.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.im.vao.App
import com.quickblox.users.model.QBUser

object QbUsersDbManager {

    /**
     * Stores the users in one transaction, replacing rows with the same id. With deleteAll, the
     * table is emptied first.
     */
    fun saveAllUsers(allUsers: ArrayList<QBUser>, deleteAll: Boolean) {
        val db = App.getInstance().dbHelper.writableDatabase
        // The delete and all inserts commit together; an exception before setTransactionSuccessful
        // makes endTransaction roll everything back, including the delete.
        db.beginTransaction()
        try {
            if (deleteAll) {
                db.delete(DbHelper.TABLE_USERS, null, null)
            }
            for (user in allUsers) {
                val values = ContentValues()
                values.put(DbHelper.COLUMN_ID, user.id)
                values.put(DbHelper.COLUMN_LOGIN, user.login)
                values.put(DbHelper.COLUMN_FULL_NAME, user.fullName)
                values.put(DbHelper.COLUMN_EMAIL, user.email)
                values.put(DbHelper.COLUMN_PHONE, user.phone)
                values.put(DbHelper.COLUMN_CUSTOM_DATA, user.customData)
                // lastRequestAt is stored as epoch milliseconds, or null when the user has none.
                values.put(DbHelper.COLUMN_LAST_REQUEST_AT, user.lastRequestAt?.time)
                db.insertWithOnConflict(DbHelper.TABLE_USERS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    // The saved user's full name, or null when the user is not in the table.
    fun getUserFullName(id: Int?): String? {
        // A null id becomes the text "null", which matches no integer id, so the lookup returns
        // null.
        App.getInstance().dbHelper.readableDatabase.query(
            DbHelper.TABLE_USERS, arrayOf(DbHelper.COLUMN_FULL_NAME), "${DbHelper.COLUMN_ID} = ?",
            arrayOf(id.toString()), null, null, null
        ).use { return if (it.moveToFirst()) it.getString(0) else null }
    }

    fun clearDB() {
        App.getInstance().dbHelper.writableDatabase.delete(DbHelper.TABLE_USERS, null, null)
    }
}
