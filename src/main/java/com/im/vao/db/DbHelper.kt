/*
 * Opens the SQLite database that caches QuickBlox users in a single users table; the companion
 * names its columns so QbUsersDbManager reads and writes through these constants. The table is
 * created on first open, and raising DB_VERSION makes SQLite call onUpgrade.
 */
package com.im.vao.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * id is the primary key, so a second row with the same id is a conflict that the insert has to
     * resolve.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE users (id INTEGER PRIMARY KEY, login TEXT, full_name TEXT, email TEXT,
                phone TEXT, custom_data TEXT, last_request_at INTEGER)"""
        )
    }

    // The table is only a cache of server data, so an upgrade just rebuilds it.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS users")
        onCreate(db)
    }

    companion object {
        const val DB_NAME = "vao_db"
        const val DB_VERSION = 1

        const val TABLE_USERS = "users"
        const val COLUMN_ID = "id"
        const val COLUMN_LOGIN = "login"
        const val COLUMN_FULL_NAME = "full_name"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_PHONE = "phone"
        const val COLUMN_CUSTOM_DATA = "custom_data"
        const val COLUMN_LAST_REQUEST_AT = "last_request_at"
    }
}
