/*
 * Reports whether the running app was built debuggable by testing the FLAG_DEBUGGABLE bit of its
 * ApplicationInfo flags, and returns false if reading them throws.
 */
package app.common

import android.content.Context
import android.content.pm.ApplicationInfo

class AppUtils {
    companion object{
        fun isDebuggable(context: Context): Boolean {
            try {
                val packageInfo = context.applicationInfo
                val flags: Int = packageInfo.flags
                return (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            } catch (e: java.lang.Exception) {
                //Ignore it, just return false
            }
            return false
        }
    }
}
