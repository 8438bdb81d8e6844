package app.common

import android.content.Context
import com.solnevik.icloser.CloserApp

/** The chat's notification settings on this phone: sound, vibration, message details shown. */
object PrefHolder {
    /**
     * The same "settings" file SettingsUtils reads.
     */
    private val prefs get() = CloserApp.context!!.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Both default to on until the user turns them off.
     */
    fun isRingToneOn(): Boolean = prefs.getBoolean("chat_ring_tone", true)

    fun isVibrateOn(): Boolean = prefs.getBoolean("chat_vibrate", true)

    /**
     * apply writes in the background; a read just after still sees the new value.
     */
    fun setShowMessageDetail(show: Boolean) = prefs.edit().putBoolean("show_message_detail", show).apply()
}
