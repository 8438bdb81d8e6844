package base.util

import android.content.Context
import android.net.ConnectivityManager
import com.solnevik.icloser.CloserApp

object NetworkUtil {

    /** True when the device has no network connection. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkError(): Boolean {
        val manager = CloserApp.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected != true
    }
}
