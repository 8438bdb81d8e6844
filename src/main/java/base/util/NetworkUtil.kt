package base.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.solnevik.icloser.CloserApp

object NetworkUtil {

    /** True when the device has no network connection. */
    @JvmStatic
    fun isNetworkError(): Boolean {
        val manager = CloserApp.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return true
        return !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
