package com.solnevik.icloser.movie.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import app.dlna.playback.PlaybackState
import app.im.handler.ImHandleHelper
import app.shared.common.db.MovieHistoryRepository
import app.shared.common.util.launchWithDelayIO
import cn.jzvd.Jzvd
import com.solnevik.icloser.R
import com.solnevik.icloser.movie.ScreenOperateListener
import kotlinx.coroutines.GlobalScope

/**
 * The room's player (JiaoZi's Jzvd): plays the room's video, tells the partner what this side does
 * with it (play 2, pause 3, progress 5, replay 7, sync request 4) and follows PlaybackState's speed,
 * progress and sync; shows the sync tips, the barrage and the speaking heads over the picture.
 */
class MovieVideoPlayer(context: Context, attrs: AttributeSet?) : Jzvd(context, attrs) {

    var canRotateBySensor = true
    private var clickFullScreen = false
    private var listener: ScreenOperateListener? = null
    private val playback get() = PlaybackState.instance
    /**
     * A speed change applies only while playing. onPrepared sets the speed when a synced video
     * starts.
     */
    private val speedObserver = Observer<Float?> { speed -> if (speed != null && isPlaying()) mediaInterface?.setSpeed(speed) }
    private val progressObserver = Observer<Int?> { progress -> if (progress != null) seekTo(progress) }
    /**
     * A single runnable, so it can be removed and posted again to restart the timer.
     */
    private val hideTip = Runnable { findViewById<TextView>(R.id.tv_sync_tip).visibility = View.GONE }

    override fun getLayoutId() = R.layout.view_movie_player

    override fun init(context: Context) {
        super.init(context)
        findViewById<View>(R.id.tv_search_movie).setOnClickListener { listener?.searchVideo() }
        findViewById<View>(R.id.tv_cast_movie).setOnClickListener { listener?.appScreen(screen == SCREEN_FULLSCREEN) }
        findViewById<View>(R.id.iv_setting_full).setOnClickListener { listener?.moreSetting() }
        findViewById<View>(R.id.iv_invite_full).setOnClickListener { listener?.invitePair() }
        findViewById<View>(R.id.tv_replay).setOnClickListener {
            // The partner is told first. Then the finished layer is hidden and the room's video
            // starts again from the beginning.
            ImHandleHelper.getInstance.sendMovie("", 7)
            findViewById<View>(R.id.layout_play_complete).visibility = View.INVISIBLE
            playback.getMediaInfo()?.let { playUrl(it.url) }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        playback.playSpeed.observeForever(speedObserver)
        playback.playProgressChange.observeForever(progressObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playback.playSpeed.removeObserver(speedObserver)
        playback.playProgressChange.removeObserver(progressObserver)
    }

    fun setScreenOperateListener(listener: ScreenOperateListener) {
        this.listener = listener
    }

    fun playUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        val title = playback.getMediaInfo()?.title ?: ""
        // Always set up in the normal screen.
        setUp(url, title, SCREEN_NORMAL)
        startVideo()
        // History is saved in the background with the title known at setup, or "" if there is
        // none.
        GlobalScope.launchWithDelayIO { MovieHistoryRepository.getInstance().savePlayHistory(title, url) }
    }

    fun isPlaying(): Boolean = state == STATE_PLAYING

    fun startPlay() {
        when (state) {
            STATE_PAUSE -> {
                // Resumes in place rather than starting over.
                mediaInterface.start()
                onStatePlaying()
            }
            // There is nothing to start without a data source. Preparing states are left alone.
            STATE_NORMAL, STATE_IDLE, STATE_AUTO_COMPLETE, STATE_ERROR -> if (jzDataSource != null) startVideo()
        }
    }

    fun pausePlay() {
        if (state == STATE_PLAYING) {
            mediaInterface.pause()
            onStatePause()
        }
    }

    /** Goes to the position (ms): at once while playing, else once the video is ready. */
    private fun seekTo(progress: Int) {
        // For example, 30000 while stopped is kept and applied once the video is ready.
        if (state == STATE_PLAYING || state == STATE_PAUSE) mediaInterface.seekTo(progress.toLong()) else seekToInAdvance = progress.toLong()
    }

    /** A tap on play or pause is this side's choice, so the partner follows it. */
    override fun clickStart() {
        // The state is read before super.clickStart changes it. Only pause (3) and resume from
        // pause (2) are sent, not a first start.
        val wasPlaying = isPlaying()
        val paused = state == STATE_PAUSE
        super.clickStart()
        if (wasPlaying) ImHandleHelper.getInstance.sendMovie("", 3) else if (paused) ImHandleHelper.getInstance.sendMovie("", 2)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        super.onStopTrackingTouch(seekBar)
        // seekBar.progress is a percentage: 40 on a 90000 ms video gives 36000 ms.
        val position = seekBar.progress * getDuration() / 100
        playback.saveProgress(position.toInt())
        playback.getMediaInfo()?.let {
            // The full state is sent only when media info is set, with the speed as text.
            ImHandleHelper.getInstance.sendMovie(it.title ?: "", 5, it.url, position.toInt(), isPlaying(), false, playback.getPlaySpeedValue().toString())
        }
    }

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        // Keeps the saved progress current, so a later sync starts from here.
        playback.saveProgress(position.toInt())
    }

    /** A video the partner chose starts where, and as, the partner has it. */
    override fun onPrepared() {
        super.onPrepared()
        if (playback.handleSync) {
            // The flag is cleared first, so only the first prepare after a sync jumps and later
            // prepares start normally.
            playback.handleSync = false
            mediaInterface.seekTo(playback.playCurrentProgress.toLong())
            mediaInterface.setSpeed(playback.getPlaySpeedValue())
            // Only an explicit false pauses. Null media or an unknown state keeps playing.
            if (playback.getMediaInfo()?.playing == false) pausePlay()
        }
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        findViewById<View>(R.id.layout_play_complete).visibility = View.VISIBLE
    }

    override fun clickFullscreen() {
        clickFullScreen = true
        // After a full-screen tap, turning the phone no longer drives the screen until
        // canRotateBySensor is set back.
        canRotateBySensor = false
        super.clickFullscreen()
    }

    fun setClickFullScreen(click: Boolean) {
        clickFullScreen = click
    }

    fun handleBackPress(): Boolean {
        if (screen != SCREEN_FULLSCREEN) return false
        gotoNormalScreen()
        return true
    }

    fun showSyncTip(text: String) {
        findViewById<TextView>(R.id.tv_sync_tip).apply {
            this.text = text
            visibility = View.VISIBLE
            // A new tip restarts the 2 s timer, so an older tip's timer cannot hide it early.
            removeCallbacks(hideTip)
            postDelayed(hideTip, 2000)
        }
    }

    /** A line across the picture for 5 s: 0 this side's barrage, 1 the partner's, 2 a chat line. */
    fun addBarrage(text: String?, type: Int) {
        if (text.isNullOrEmpty()) return
        val layer = findViewById<LinearLayout>(R.id.ll_barrage)
        val line = TextView(context).apply {
            this.text = text
            // Types 1 and 2 are both white.
            setTextColor(if (type == 0) Color.YELLOW else Color.WHITE)
        }
        layer.addView(line)
        // Each line is removed 5 s after it was added, whatever was added since.
        postDelayed({ layer.removeView(line) }, 5000)
    }

    /** The speaking heads over the full-screen picture light up from volume 40. */
    fun setVoiceVolume(volume: Int, isSelf: Boolean) {
        // For example, volume 40 gives full opacity and 39 gives 0.4.
        findViewById<View>(if (isSelf) R.id.iv_voice_self else R.id.iv_voice_other).alpha = if (volume >= 40) 1f else 0.4f
    }

    fun onActivityResume() {
        // Asks the partner for their state (type 4) only when they are in the room and a video is
        // set.
        if (playback.isPairOnRoom() && playback.getMediaInfo() != null) ImHandleHelper.getInstance.sendMovie("", 4)
    }

    fun onActivityPause() {
        // Drops the pending hide of the sync tip.
        removeCallbacks(hideTip)
    }

    fun onActivityDestroy() {
        removeCallbacks(hideTip)
    }
}
