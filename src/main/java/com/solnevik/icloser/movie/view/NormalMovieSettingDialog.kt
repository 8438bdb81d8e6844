package com.solnevik.icloser.movie.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import app.dlna.playback.PlaybackState
import app.errorlog.VoiceTalkHelper
import app.im.handler.ImHandleHelper
import com.orhanobut.hawk.Hawk
import com.solnevik.icloser.R

/** The room's settings: the play speed, which the partner follows (type 6), and the talk volume. */
open class NormalMovieSettingDialog(context: Context, private val player: MovieVideoPlayer) : Dialog(context, R.style.DialogTheme2) {

    /**
     * Read in onCreate, so a subclass's value must be fixed before the dialog is shown.
     */
    protected open val gravity = Gravity.BOTTOM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_movie_setting)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(gravity)
        mapOf(R.id.tv_speed_075 to 0.75f, R.id.tv_speed_1 to 1f, R.id.tv_speed_125 to 1.25f, R.id.tv_speed_15 to 1.5f, R.id.tv_speed_2 to 2f).forEach { (id, speed) ->
            findViewById<TextView>(id).apply {
                // Floats are compared exactly, so a button is selected only when the current speed
                // equals its value.
                isSelected = speed == PlaybackState.instance.getPlaySpeedValue()
                setOnClickListener {
                    // The local speed changes first. The partner then gets type 6 with the speed
                    // as text, such as "1.25".
                    PlaybackState.instance.updatePlaySpeed(speed)
                    ImHandleHelper.getInstance.sendMovie("", 6, speed = speed.toString())
                    player.showSyncTip("已调整播放速度为${speed}x")
                    dismiss()
                }
            }
        }
        findViewById<SeekBar>(R.id.sb_talk_volume).apply {
            // Starts at the stored TALK_VOLUME, or 100 if none was stored.
            progress = Hawk.get("TALK_VOLUME", 100)
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only drags by the user change the talk volume.
                    if (fromUser) VoiceTalkHelper.instance.setVolumeProgress(progress)
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }
}
