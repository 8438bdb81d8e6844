package com.solnevik.icloser.dlna

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.device.DeviceUpdateManager

/** Hands DeviceUpdateManager's broadcast (the casting devices changed) to its listener. */
class DeviceUpdateBrocastReceiver : BroadcastReceiver() {
    private var listener: DeviceUpdateManager.UpdateListener? = null

    /**
     * There is a single listener, so a new one replaces the old.
     */
    fun setUpdateListener(listener: DeviceUpdateManager.UpdateListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored, and nothing happens until a listener is set.
        if (intent.action == DeviceUpdateManager.ACTION_DEV_UPDATE) listener?.onUpdate()
    }
}
