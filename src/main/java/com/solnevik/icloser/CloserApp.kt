package com.solnevik.icloser

import android.app.Application
import android.content.Context

class CloserApp : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        @get:JvmName("contextProperty")
        var context: Context? = null

        @JvmStatic
        fun getContext(): Context? = context

        /** A switch from the app's settings, or the default when it was never set. */
        fun getBooleanSetting(key: String, default: Boolean): Boolean =
            context!!.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(key, default)
    }
}
