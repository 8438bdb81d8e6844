package com.solnevik.icloser.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The home-screen widget's service: the app has no widget to keep up, so it stops at once. */
class WidgetService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Stops by startId, so a start that arrived later is not cut short. NOT_STICKY keeps it
        // from restarting after being killed.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
