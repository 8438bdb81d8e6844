package com.solnevik.icloser.im.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import app.errorlog.VoiceTalkHelper
import java.util.Observer

/** Hold to talk to the partner; shows the intercom's state while it is shown. */
@SuppressLint("AppCompatCustomView")
class VoiceRecorderView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private val helper get() = VoiceTalkHelper.instance
    /**
     * The new state comes as the Observable's argument and is cast to Int.
     */
    private val observer = Observer { _, state -> showState(state as Int) }

    init {
        // Shows the state as it is now, because updates arrive only after the view is attached.
        showState(helper.currentVoiceState)
    }

    private fun showState(state: Int) {
        text = when (state) {
            VoiceTalkHelper.INIT_FAILED -> "语音初始化失败"
            // Both states show the same prompt.
            VoiceTalkHelper.PRESS_TO_TALK, VoiceTalkHelper.CONNECTED_PLEASE_TALK -> "已连接，请说话"
            VoiceTalkHelper.FINISH_HOLD -> "松开结束"
            VoiceTalkHelper.ERROR -> "连接失败，请重试"
            else -> "按住说话"
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is held only while attached, so the helper does not keep a detached view.
        helper.addObserver(observer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        helper.deleteObserver(observer)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> helper.updateSelfHoldMic(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> helper.updateSelfHoldMic(false)
        }
        // Returning true keeps the whole gesture here, so UP or CANCEL arrives and the mic is
        // released.
        return true
    }
}
