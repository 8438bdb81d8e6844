package core.base.common.utils

import android.content.Context
import com.solnevik.icloser.CloserApp

/** Whether the home-screen widget shows the couple (a setting): off while unpaired. */
object WidgetSwitch {

    /**
     * CloserApp.context must be set first. apply() writes asynchronously, so the method returns
     * before the value is on disk.
     */
    fun setEnabled(enabled: Boolean) =
        CloserApp.context!!.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("widget_enabled", enabled).apply()
}
