package app.common

import android.app.Activity
import android.content.Context
import com.solnevik.icloser.CloserApp
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object SettingsUtils {

    /** 1 while the "miss you" may not be sent (a setting). */
    fun missQuota(): Int = CloserApp.context!!.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("miss_quota", 0)

    /** Opens the system settings page of this app. */
    fun openSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
