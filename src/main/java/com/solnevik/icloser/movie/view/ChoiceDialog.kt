package com.solnevik.icloser.movie.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.dlna.playback.PlaybackState
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R

/** The casting devices found on the network to choose from, or a word that there is none. */
class ChoiceDialog(context: Context) : Dialog(context, R.style.DialogTheme2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choice_device)
        val devices = CloserApp.instance.getDeviceController().devices
        val list = findViewById<LinearLayout>(R.id.ll_devices)
        // Tapping any row pushes PlaybackState's current media and closes the dialog.
        devices.forEach { name ->
            list.addView(TextView(context).apply {
                text = name
                setOnClickListener {
                    PlaybackState.instance.pushToDlna()
                    dismiss()
                }
            })
        }
        // The device list is read once when the dialog is created. The no-device note shows only
        // when that list is empty.
        findViewById<View>(R.id.tv_no_device).visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
