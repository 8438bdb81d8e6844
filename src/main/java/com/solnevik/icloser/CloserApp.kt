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
    }
}
