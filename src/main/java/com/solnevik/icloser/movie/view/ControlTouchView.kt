package com.solnevik.icloser.movie.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/** The touch layer over the room's player: a touch closes the bottom panels and goes on to the player. */
class ControlTouchView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnMovieTouchDownListener {
        fun onMovieTouchDown()
    }

    private var playerView: MovieVideoPlayer? = null
    private var listener: OnMovieTouchDownListener? = null

    fun setMPlayerView(player: MovieVideoPlayer) {
        playerView = player
    }

    fun setOnMovieTouchDownListener(listener: OnMovieTouchDownListener) {
        this.listener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the first touch of a gesture closes the panels.
        if (ev.action == MotionEvent.ACTION_DOWN) listener?.onMovieTouchDown()
        // Once a player is set, every event goes to it instead of this layer's own children.
        return playerView?.dispatchTouchEvent(ev) ?: super.dispatchTouchEvent(ev)
    }
}
