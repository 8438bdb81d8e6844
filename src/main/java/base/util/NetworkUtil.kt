package base.util

import android.content.Context
import android.net.ConnectivityManager
import com.solnevik.icloser.CloserApp

object NetworkUtil {

    /** True when the device has no network connection. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkError(): Boolean {
        // Needs the application context to be set.
        val manager = CloserApp.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or one that is not connected, counts as an error.
        return manager.activeNetworkInfo?.isConnected != true
    }

    /** The kind of network: "wifi", "mobile" or "none". */
    @Suppress("DEPRECATION")
    fun netType(context: Context): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return when {
            info?.isConnected != true -> "none"
            // Anything connected but not Wi-Fi, such as ethernet, reports "mobile".
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "mobile"
        }
    }
}
