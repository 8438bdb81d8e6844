package com.solnevik.icloser.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The home's background music, which the movie room stops while it is open; no music ships with the app. */
class BackgroundMusicService : Service() {
    /**
     * Binding is refused by returning null.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
