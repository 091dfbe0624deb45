package com.im.vao.utils

import android.content.Context
import android.content.SharedPreferences
import com.im.vao.App
import com.quickblox.users.model.QBUser

object SharedPrefsHelper {
    private const val PREFS_NAME = "vao_prefs"

    private const val QB_USER_ID = "qb_user_id"
    private const val QB_USER_LOGIN = "qb_user_login"
    private const val QB_USER_PASSWORD = "qb_user_password"
    private const val QB_USER_FULL_NAME = "qb_user_full_name"
    private const val QB_USER_EMAIL = "qb_user_email"
    private const val QB_USER_PHONE = "qb_user_phone"
    private const val QB_USER_CUSTOM_DATA = "qb_user_custom_data"

    // Looked up on each use, so a new App instance (as in tests) gets its own preferences.
    private val sharedPreferences: SharedPreferences
        get() = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Stores a String, Boolean, Int, Long or Float under the key; null removes the key. Any other
     * value is stored as its text.
     */
    fun save(key: String, value: Any?) {
        val editor = sharedPreferences.edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * Reads the value with the type of the default. A missing key, or one stored with another
     * type, gives the default.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, defValue: T): T {
        val prefs = sharedPreferences
        return try {
            when (defValue) {
                is String -> prefs.getString(key, defValue) as T
                is Boolean -> prefs.getBoolean(key, defValue) as T
                is Int -> prefs.getInt(key, defValue) as T
                is Long -> prefs.getLong(key, defValue) as T
                is Float -> prefs.getFloat(key, defValue) as T
                else -> (prefs.all[key] ?: defValue) as T
            }
        } catch (e: ClassCastException) {
            defValue
        }
    }

    fun hasQbUser(): Boolean {
        return sharedPreferences.contains(QB_USER_ID)
    }

    /**
     * The saved user, or a QBUser with a null id when none is saved.
     */
    fun getQbUser(): QBUser {
        val prefs = sharedPreferences
        val user = QBUser(prefs.getString(QB_USER_LOGIN, null), prefs.getString(QB_USER_PASSWORD, null))
        user.id = if (prefs.contains(QB_USER_ID)) prefs.getInt(QB_USER_ID, 0) else null
        user.fullName = prefs.getString(QB_USER_FULL_NAME, null)
        user.email = prefs.getString(QB_USER_EMAIL, null)
        user.phone = prefs.getString(QB_USER_PHONE, null)
        user.customData = prefs.getString(QB_USER_CUSTOM_DATA, null)
        return user
    }

    /**
     * Saves the user's fields. Users loaded from the server carry no password, so the stored
     * password of the same user is kept then.
     */
    fun saveQbUser(qbUser: QBUser) {
        val prefs = sharedPreferences
        val id: Int? = qbUser.id
        var password: String? = qbUser.password
        if (password == null && id != null && prefs.contains(QB_USER_ID) && prefs.getInt(QB_USER_ID, 0) == id) {
            password = prefs.getString(QB_USER_PASSWORD, null)
        }
        val editor = prefs.edit()
        if (id == null) editor.remove(QB_USER_ID) else editor.putInt(QB_USER_ID, id)
        editor.putOrRemove(QB_USER_LOGIN, qbUser.login)
        editor.putOrRemove(QB_USER_PASSWORD, password)
        editor.putOrRemove(QB_USER_FULL_NAME, qbUser.fullName)
        editor.putOrRemove(QB_USER_EMAIL, qbUser.email)
        editor.putOrRemove(QB_USER_PHONE, qbUser.phone)
        editor.putOrRemove(QB_USER_CUSTOM_DATA, qbUser.customData)
        editor.apply()
    }

    fun clearAllData() {
        sharedPreferences.edit().clear().apply()
    }

    private fun SharedPreferences.Editor.putOrRemove(key: String, value: String?) {
        if (value == null) remove(key) else putString(key, value)
    }
}
