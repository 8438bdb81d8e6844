package app.common

import android.app.Activity
import android.content.Context
import com.solnevik.icloser.CloserApp
import app.http.repository.Repository
import kotlinx.coroutines.GlobalScope
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object SettingsUtils {

    /** The main data again from the server (e.g. the gold after a purchase). */
    fun sync(context: Context) {
        // GlobalScope outlives the screen that asked. A null answer or a failure leaves the saved
        // data unchanged.
        CoroutineLauncher.launch(GlobalScope, { Repository.getMatchStatus() }, { bean -> bean?.let { UserSession.saveMainBean(it) } }, {})
    }

    /** The partner bought the membership for the couple: the main data again. */
    fun onVipPurchased(activity: Activity) = sync(activity)

    /** 1 while the "miss you" may not be sent (a setting). */
    fun missQuota(): Int = CloserApp.context!!.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("miss_quota", 0)

    /** Opens the system settings page of this app. */
    fun openSettings(activity: Activity) {
        // The settings page is keyed by this app's package name.
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
