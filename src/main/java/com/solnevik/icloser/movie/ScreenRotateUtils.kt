package com.solnevik.icloser.movie

import android.app.Activity
import android.content.Context
import android.view.OrientationEventListener

/** Reports the phone's rotation (degrees) to the room while it is in front, for full screen by turning. */
class ScreenRotateUtils private constructor(context: Context) {

    interface OrientationChangeListener {
        fun orientationChange(orientation: Int)
    }

    private var listener: OrientationChangeListener? = null

    private val sensor = object : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            // An unknown reading, such as a phone lying flat, changes neither the direction nor
            // the listener.
            if (orientation == ORIENTATION_UNKNOWN) return
            // For example, 90 degrees gives -1, while 0, 180 or 270 give 1.
            orientationDirection = if (orientation in 45..135) -1f else 1f
            listener?.orientationChange(orientation)
        }
    }

    fun setOrientationChangeListener(listener: OrientationChangeListener?) {
        this.listener = listener
    }

    fun start(activity: Activity) = sensor.enable()

    fun stop() = sensor.disable()

    companion object {
        /** Which way the phone turned last: 1 one side, -1 the other (the player's full-screen direction). */
        var orientationDirection = 1f

        private var instance: ScreenRotateUtils? = null

        fun getInstance(context: Context): ScreenRotateUtils =
            instance ?: ScreenRotateUtils(context.applicationContext).also { instance = it }
    }
}
