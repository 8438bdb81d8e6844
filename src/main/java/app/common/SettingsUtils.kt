package app.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object SettingsUtils {

    /** Opens the system settings page of this app. */
    fun openSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
