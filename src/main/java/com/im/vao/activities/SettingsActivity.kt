package com.im.vao.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import com.im.vao.R

/**
 * Private to this file; the unit is not given here.
 */
private const val MAX_VIDEO_START_BITRATE = 2000

/**
 * Two switches for push notifications and do-not-disturb, kept in the default shared preferences
 * that PushListenerService reads.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        bindSwitch(
            findViewById(R.id.notificationSwitch), sharedPref,
            getString(R.string.pref_notification_key),
            getString(R.string.pref_notification_default).toBoolean()
        )
        bindSwitch(
            findViewById(R.id.dndSwitch), sharedPref,
            getString(R.string.pref_dnd_key),
            getString(R.string.pref_dnd_default).toBoolean()
        )

        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
    }

    // Shows the stored value (or the default) and saves every change at once.
    private fun bindSwitch(switchView: SwitchCompat, sharedPref: SharedPreferences, key: String, defValue: Boolean) {
        switchView.isChecked = sharedPref.getBoolean(key, defValue)
        switchView.setOnCheckedChangeListener { _, isChecked ->
            sharedPref.edit().putBoolean(key, isChecked).apply()
        }
    }
}
