/*
 * Runs a shared "watch a movie together" screen: a local video player, text and emoji chat,
 * push-to-talk voice, and syncing of video, play state, progress and speed with one paired peer.
 * Peer sync goes through numbered movie messages. enterRoom sends 8 and exitRoom sends 9; an
 * incoming 8 makes this side answer with 1, carrying its current media; 1 and 5 change the shared
 * PlaybackState, whose media LiveData observer then plays the URL. The observer echoes a 1 back
 * only for media that did not come from the peer, which stops the two sides bouncing the same
 * video back and forth. Lifecycle callbacks turn voice audio, the rotation sensor and the watch
 * timer on and off.
 */
package com.solnevik.icloser.activity.movie

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.MsgDBBean
import app.device.DeviceUpdateManager
import com.solnevik.icloser.dlna.center.DlnaMediaModel
import com.solnevik.icloser.dlna.center.MediaRenderProxy
import com.solnevik.icloser.im.view.MsgRecyclerView
import app.im.handler.ImHandleHelper
import app.im.handler.ImMessageListener
import app.dlna.playback.PlaybackState
import com.solnevik.icloser.movie.MovieSearchNewActivity
import com.solnevik.icloser.movie.ScreenOperateListener
import com.solnevik.icloser.movie.ScreenRotateUtils
import com.solnevik.icloser.movie.view.ChoiceDialog
import com.solnevik.icloser.movie.view.ConfirmDialog
import com.solnevik.icloser.movie.view.ControlTouchView
import com.solnevik.icloser.movie.view.FullScreenMovieSettingDialog
import app.movie.invite.InvitePairDialog
import com.solnevik.icloser.movie.view.NormalMovieSettingDialog
import app.bulletin.PermissionDialog
import com.solnevik.icloser.service.BackgroundMusicService
import com.solnevik.icloser.task.WatchTracker
import app.common.EventTracker
import app.log.Logger
import app.common.ToastUtil
import app.common.UserSession
import app.common.gone
import app.common.invisible
import app.common.load
import app.common.visible
import app.errorlog.VoiceTalkHelper
import cn.jzvd.Jzvd
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_movie.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MovieActivity : BaseActivity(), DeviceUpdateManager.UpdateListener,
    ScreenOperateListener, ScreenRotateUtils.OrientationChangeListener {

    /**
     * Set in initDLNA from initData; onDestroy calls stopEngine on it, so initData must have run
     * first or the lateinit access throws.
     */
    private lateinit var mRenderProxy: MediaRenderProxy //投屏代理

    /**
     * Registered with this activity as its UpdateListener, so device broadcasts arrive in
     * onUpdate.
     */
    private lateinit var mBrocastFactory: DeviceUpdateManager //设备广播

    /**
     * Created by watchMovieTask; canceled and nulled when the count reaches 3 or in onDestroy.
     */
    private var timer: Timer? = null

    /**
     * Count of whole minutes seen by the timer while isInTask is true; it goes back to 0 on any
     * tick where isInTask is false.
     */
    private var minuteCount = 0 //使用时间

    /**
     * Set true by watchMovieTask when the peer enters (message 8) and false when the peer leaves
     * (message 9).
     */
    private var isInTask = false //是否在观影计时中

    /**
     * Hides the "peer left" and "peer offline" toasts until the first pairOnRoomStatus emission
     * has been handled.
     */
    private var isFirstIn = true

    /**
     * Keeps the "peer changed the video" tip from showing for the first type-1 message after
     * entering.
     */
    private var isFirstPairOnRoomChange = true

    private lateinit var audioManager: AudioManager

    /**
     * Holds half of the music volume taken when the mic opened; onHoldChanged doubles it back when
     * the mic closes.
     */
    private var currentVolume: Int = 0//对讲时变小音量，目前一半

    var normalSettingDialog: NormalMovieSettingDialog? = null

    var fullScreenSettingDialog: FullScreenMovieSettingDialog? = null

    private var vibrator: Vibrator? = null

    var canRotateBack = false

    companion object {

        /**
         * Set true in initView and false in exitRoom.
         */
        var isRunning = false

        fun start(context: FragmentActivity) {
            context.startActivity(Intent(context, MovieActivity::class.java))
        }

        /**
         * Puts userId, userType and tab (default 0) on the intent as extras.
         */
        fun start(context: Context, userId: String?, userType: Int, tab: Int = 0) {
            context.startActivity(Intent(context, MovieActivity::class.java).putExtra("userId", userId)
                .putExtra("userType", userType).putExtra("tab", tab))
        }
    }


    override val getLayoutResId: Int
        get() = R.layout.activity_movie

    /**
     * Callbacks from ImHandleHelper while this screen is registered. Chat lines go both to the chat
     * list and to the barrage layer.
     */
    private val msgListener = object : ImMessageListener {
        // Each text message is added to the chat list and also shown as barrage kind 2; peer
        // barrage uses kind 1.
        override fun onTextMessage(bean: MsgDBBean) {
            rv_chat.addMessage(bean)
            v_movie_view.addBarrage(bean.content, 2)

        }

        // Type 1 means the peer pressed the mic: the peer is marked as holding it and this user as
        // not holding it. Type 2 only clears the peer's hold; any other type is ignored.
        override fun onSpeak(bean: JSONObject) {
            if (bean.containsKey("type")) {
                val type = bean.getIntValue("type")
                Logger.log(
                    "onSpeakMsgArrived",
                    "AAAAAAAAonLeaveChannel---》${if (type == 1) "对方按下" else "对方松手"}"
                )
                if (type == 1) {
                    VoiceTalkHelper.instance.updateHoldMic(true)
                    VoiceTalkHelper.instance.updateSelfHoldMic(false)
                } else if (type == 2) {
                    VoiceTalkHelper.instance.updateHoldMic(false)
                }
            }
        }

        override fun onEmoji(bean: JSONObject) {
            if (bean.containsKey("emojiId")) {
                cbv_chat.showEmoji(bean.getIntValue("emojiId"))
            }
        }

        // Sync messages from the peer are decoded in handleMovieMsg.
        override fun onMovie(bean: JSONObject) {
            Logger.info(getTag(), "movie msg===${bean.toJSONString()}")
            handleMovieMsg(bean)
        }

        override fun onBarrage(bean: JSONObject) {
            if (!bean.isEmpty() && bean.containsKey("content")) {
                val text = bean.getString("content")
                v_movie_view.addBarrage(text, 1)
            }
        }
    }

    private val voiceCallback = object : VoiceTalkHelper.VoiceCallback {
        override fun onRemoteVolume(uid: Int?, volume: Int, totalVolume: Int) {
            // The launch keeps these view updates on the main thread whichever thread calls in;
            // the false flag marks the remote speaker.
            GlobalScope.launch(Dispatchers.Main) {
                cbv_chat.setVoiceVolume(volume, false)
                v_movie_view.setVoiceVolume(volume, false)
            }
        }

        override fun onLocalVolume(uid: Int?, volume: Int, totalVolume: Int) {
            // Same as onRemoteVolume, but the true flag marks the local speaker.
            GlobalScope.launch(Dispatchers.Main) {
                cbv_chat.setVoiceVolume(volume, true)
                v_movie_view.setVoiceVolume(volume, true)
            }
        }

        override fun onHoldChanged(isMicOpen: Boolean) {
            // Can be called before initAudio has set audioManager, so it returns early rather than
            // touching the lateinit.
            if (!::audioManager.isInitialized) {
                return
            }
            // Opening the mic halves the music stream and stores the half; closing it restores
            // twice the stored value. For example, 14 becomes 7 while talking and goes back to 14.
            // If the stored value is 0, nothing is restored.
            if (isMicOpen) {
                val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                currentVolume = streamVolume / 2
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    currentVolume,
                    AudioManager.ADJUST_SAME
                )
            } else {
                if (currentVolume > 0) {
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        currentVolume * 2,
                        AudioManager.ADJUST_SAME
                    )

                }
            }

        }

        override fun onPeerJoined() {
            EventTracker.onEvent("Movie.Intercom.SUC")
            // On API 26 and up a one-shot VibrationEffect of 200 ms is used, with -1 as the
            // default amplitude. Older versions call the deprecated duration overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibrationEffect = VibrationEffect.createOneShot(200, -1)
                vibrator?.vibrate(vibrationEffect)
            } else {
                vibrator?.vibrate(200)
            }
        }

    }

    /**
     * 修改为竖屏
     * */
    private fun changeScrenNormal() {
        // Only leaves full screen; on a normal screen nothing happens.
        if (v_movie_view.screen == Jzvd.SCREEN_FULLSCREEN) {
            v_movie_view.gotoNormalScreen()

        }
    }

    override fun appScreen(isFullScreen: Boolean) {
        // Starts the cast engine. From full screen the picker dialog opens after 1000 ms; from the
        // normal screen it opens at once.
        mRenderProxy.startCustomEngine()
        if (isFullScreen) {
            Handler().postDelayed({ ChoiceDialog(this@MovieActivity).show() }, 1000)
        } else {
            ChoiceDialog(this).show()
        }

    }

    override fun changeMovie() {}

    override fun hideInput() {}

    override fun onUpdate() {
        // The !! throws if the application instance has not been set; the app-wide device
        // controller refreshes the device list.
        val application = CloserApp.instance!!
        application.getDeviceController().updateDevices()
    }

    /**
     * Tears down the room in order: the shared playback state is reset, the peer gets message 9 so
     * it stops counting watch time, the voice channel is left, and this listener is removed under
     * the same class key used to register it. The media is then cleared and background music
     * starts again if the user has it enabled.
     */
    private fun exitRoom() {
        isRunning = false
        PlaybackState.instance.reset()
        ImHandleHelper.getInstance.sendMovie("", 9)
        VoiceTalkHelper.instance.leaveChannel()
        ImHandleHelper.getInstance.unregisterListener(MovieActivity::class.java as Class<Any>)
        PlaybackState.instance.setMediaInfo(null)
        playBackgroundMusic(true)
    }

    override fun moreSetting() {
        EventTracker.onEvent("Movie.Set.CK")
        fullScreenSettingDialog = FullScreenMovieSettingDialog(this, v_movie_view)
        fullScreenSettingDialog?.show()
    }

    override fun invitePair() {
        Handler().postDelayed({
            InvitePairDialog(this@MovieActivity).show()
        }, 1000)
    }

    override fun searchVideo() {
        startActivity(Intent(MovieActivity@ this, MovieSearchNewActivity::class.java))
    }

    /**
     * true starts the music service only when the user setting allows it, and any start failure is
     * swallowed. false always stops the service. initData stops it on entry, and exitRoom starts
     * it again.
     */
    private fun playBackgroundMusic(isPlay: Boolean) {
        if (isPlay) {
            if (UserSession.isBgMusicOpen()) {
                try {
                    startService(Intent(MovieActivity@ this, BackgroundMusicService::class.java))
                } catch (e1: Exception) {
                }
            }
        } else {
            stopService(Intent(MovieActivity@ this, BackgroundMusicService::class.java))
        }
    }

    private fun enterRoom() {
        // Message 8 tells the peer this side entered; the peer replies with its current media as a
        // type-1 message.
        ImHandleHelper.getInstance.sendMovie("", 8)
    }

    private fun initDLNA() {
        mRenderProxy = MediaRenderProxy.getInstance()
        mBrocastFactory = DeviceUpdateManager(this)
        mBrocastFactory.register(this)
    }

    /**
     * Stream 0 (the voice-call stream) is set to half its maximum. A toast then warns when the
     * stored talk volume (default 100), the music stream volume, or both are 0. Any failure is
     * printed and ignored, which can leave audioManager unset; onHoldChanged checks for that.
     */
    private fun initAudio() {
        try {
            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val streamMaxVolume = audioManager.getStreamMaxVolume(0)
            audioManager.setStreamVolume(0, streamMaxVolume / 2, 0)
            val volume = Hawk.get("TALK_VOLUME", 100)
            val mediaValume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (volume == 0 && mediaValume == 0) {
                ToastUtil.show("视频、语音音量均为静音")
            } else if (volume == 0) {
                ToastUtil.show("语音音量为静音")
            } else if (mediaValume == 0) {
                ToastUtil.show("视频音量为静音")
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    private fun showHeadInfo() {
        val avatarSelf = UserSession.getMainBean()?.avatarSelf
        val mPersonSex = UserSession.getMainBean()?.sexSelf
        val headPath = avatarSelf
        val sex = mPersonSex
        // The placeholder is the boy image only when sex is exactly 1; null or any other value
        // gives the girl image.
        iv_head_self.load(
            headPath,
            if (sex != null && sex == 1) R.drawable.default_boy else R.drawable.default_girl,
            isCircle = true
        )
        tv_name_self.text = UserSession.getMainBean()?.nickNameSelf

        // The invite area is hidden while the peer is in the room and shown otherwise; the
        // pairOnRoomStatus observer later keeps this in step.
        if (PlaybackState.instance.isPairOnRoom()) {
            EventTracker.onEvent("Movie.TwoPeople.IM")
            layout_invite_other.gone()
        } else {
            layout_invite_other.visible()
        }
    }

    /**
     * Restarts the count from zero and replaces any running timer. The first tick comes after 60 s
     * and the next every 60 s after that; ticks run on the timer's background thread. With
     * isInTask staying true, ticks at minutes 1, 2 and 3 reach 3, so "watch_movie" is reported
     * once and the timer stops.
     */
    private fun watchMovieTask() {

        minuteCount = 0
        isInTask = true
        if (timer != null) {
            timer?.cancel()
            timer = null
        }

        if (timer == null) {
            timer = Timer()
        }
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (isInTask) {
                    minuteCount++
                } else {
                    minuteCount = 0
                }
                if (minuteCount == 3) {
                    timer?.cancel()
                    timer = null
                    WatchTracker.instance.report("watch_movie", this@MovieActivity)
                }
            }
        }, 60 * 1000, 60 * 1000)
    }

    /**
     * Order matters: initDLNA sets mRenderProxy, which later callbacks need, and enterRoom
     * notifies the peer only after the voice callback and views are ready.
     */
    override fun initData() {
        EventTracker.onEvent("Movie.IM")
        playBackgroundMusic(false)
        control_view.setMPlayerView(v_movie_view)
        v_movie_view.setScreenOperateListener(this)
        VoiceTalkHelper.instance.attach(this).setCallBack(voiceCallback)
        ImHandleHelper.getInstance.fetchBarrageDefault({}, {})
        initDLNA()
        showHeadInfo()
        initAudio()
        enterRoom()
        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        setStatusBar(this, false)
        // isFirstIn is set back to true so the first pairOnRoomStatus emission of this screen
        // shows no toast.
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        isFirstIn = true
        isRunning = true
        iv_back_arrow_movie.setOnClickListener { onBackPressed() }
        tv_invite_other.setOnClickListener {
            EventTracker.onEvent("Movie.Invite.CK")
            InvitePairDialog(this).show()
        }

        iv_more_movie.setOnClickListener {
            EventTracker.onEvent("Movie.Set.CK")
            normalSettingDialog = NormalMovieSettingDialog(this, v_movie_view)
            normalSettingDialog?.show()
        }

        // Fires for local picks and for media from the peer. It hides the cast chooser, saves the
        // progress, falls back to the default title when the title is empty, and plays the URL.
        // Only media with fromPair false is sent on as message 1, so media that came from the peer
        // is not echoed back.
        PlaybackState.instance.mediaInfoLiveData.observe(this, Observer {
            if (it != null) {
                v_movie_view.findViewById<ConstraintLayout>(R.id.layout_choose_tp).gone()
                PlaybackState.instance.saveProgress(it.progress)
                if (!it.title.isNullOrEmpty()) {
                    tv_title_movie.text = it.title.toString()
                } else {
                    tv_title_movie.text = "一起看电影"
                }
                v_movie_view.playUrl(it.url)
                if (!it.fromPair) {
                    ImHandleHelper.getInstance.sendMovie(
                        it.title ?: "",
                        1,
                        it.url
                    )
                }
            }
        })

        // When the peer is out of the room, the toast shows only after the first emission, and
        // only if the invite area was not already visible, so it fires when the peer goes from
        // present to absent. The chat panel is hidden and isFirstIn is cleared on every emission.
        PlaybackState.instance.pairOnRoomStatus.observe(this, Observer {
            if (PlaybackState.instance.isPairOnRoom()) {
                EventTracker.onEvent("Movie.TwoPeople.IM")
                layout_invite_other.gone()
            } else {
                if (!isFirstIn && !isFinishing) {
                    if (layout_invite_other.visibility != View.VISIBLE) {
                        ToastUtil.show("TA已经退出了一起看电影，快去邀请TA吧")
                    }
                }
                layout_invite_other.visible()
                cbv_chat.hidePanel()
            }
            isFirstIn = false
        })
        // Registered with this class as the key; exitRoom unregisters with the same key.
        ImHandleHelper.getInstance.registerListener(MovieActivity::class.java as Class<Any>, msgListener)

        rv_chat.setOnListTouchedListener(object : MsgRecyclerView.OnListTouchedListener {
            override fun onListTouched() {
                cbv_chat.hidePanel()
            }
        })

        // Reads the online flag from the session's main bean, not from the emitted value. When the
        // peer is offline, the invite area is shown, an expanded bottom panel is reset to type 0,
        // the voice volume flags are reset, and the peer is marked as out of the room.
        PlaybackState.instance.pairOnlineStatus.observe(this, Observer {
            val mUser = UserSession.getMainBean()
            if (mUser != null && !mUser.pairOnlineStatus) {
                if (!isFirstIn && !isFinishing) {
                    ToastUtil.show("对方已下线~")
                }

                layout_invite_other.visible()
                if (cbv_chat.isBottomExpand) {
                    cbv_chat.panelType = 0
                    cbv_chat.resetPanel()
                }

                VoiceTalkHelper.instance.resetVolumeFlags()
                PlaybackState.instance.updatePairOtherRoomStatus(false)
            }
        })

        control_view.setOnMovieTouchDownListener(object :
            ControlTouchView.OnMovieTouchDownListener {
            override fun onMovieTouchDown() {
                cbv_chat.hidePanel()
            }

        })

    }

    /**
     * The video view gets the back press first, then the player's global back handling (for
     * example, leaving full screen). Only when neither consumes it does a confirm dialog appear;
     * confirming runs exitRoom before the activity finishes.
     */
    override fun onBackPressed() {
        if (v_movie_view.handleBackPress()) {
            return
        }
        if (Jzvd.backPress()) {
            return
        }
        cbv_chat.closePanel()
        ConfirmDialog(this, "是否退出一起看电影") {
            exitRoom()
            super.onBackPressed()
        }.show()
    }

    /**
     * Stops the watch timer, releases every player, detaches the orientation listener and stops
     * the cast engine; the timer cancel matters because its thread would otherwise keep ticking.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != timer) {
            timer?.cancel()
        }
        timer = null
        Jzvd.releaseAllVideos()
        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(null)
        v_movie_view.onActivityDestroy()
        mRenderProxy.stopEngine()
    }

    /**
     * Paired with onResume: voice audio and the rotation sensor are off while the screen is not in
     * front, and a playing video is paused.
     */
    override fun onPause() {
        super.onPause()
        VoiceTalkHelper.instance.disableAudio()
        if (v_movie_view.state == Jzvd.STATE_PLAYING) {
            v_movie_view.pausePlay()
        }
        ScreenRotateUtils.getInstance(this).stop()
        v_movie_view.onActivityPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED. When nothing was granted and
        // neither permission will show a rationale again, one dialog asks for both. Otherwise the
        // branches read index 0 as storage and index 1 as audio and ask for the one that is denied
        // without a rationale. When nothing is denied, voice is attached again.
        if (grantResults.contains(-1)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                    && !grantResults.contains(0)
                ) {
                    PermissionDialog(this, true) {}.showPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults.isNotEmpty()
                    && grantResults[0] == -1
                ) {
                    PermissionDialog(this, true) {}.showPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                    && grantResults.size > 1
                    && grantResults[1] == -1
                ) {
                    PermissionDialog(this, true) {}.showPermissions(
                        Manifest.permission.RECORD_AUDIO
                    )
                }
            }
        } else {
            VoiceTalkHelper.instance.attach(this).setCallBack(voiceCallback)
        }
    }

    override fun onResume() {
        super.onResume()
        VoiceTalkHelper.instance.enableAudio()
        ScreenRotateUtils.getInstance(this).start(this)
        v_movie_view.onActivityResume()
    }

    /**
     * Dispatches on the peer's message type; an unknown type does nothing.
     */
    private fun handleMovieMsg(e1: JSONObject) {
        when (e1.getIntValue("type")) {
            1 -> {
                // Type 1 means the peer is in the room and sends its media. An empty URL changes
                // only the room status. Otherwise a model marked fromPair is stored, which
                // triggers the media observer to play it without echoing. A missing speed is read
                // as 1.0.
                PlaybackState.instance.updatePairOtherRoomStatus(true)
                val url = e1.getString("url")
                val title = e1.getString("text")
                val progress = e1.getIntValue("progress")
                val isPlaying = e1.getBoolean("isPlaying")
                val isFinished = e1.getBoolean("isFinished")
                val speed = e1.getString("speed") ?: "1.0"
                if (!url.isNullOrEmpty()) {
                    if (!title.isNullOrEmpty()) {
                        tv_title_movie.text = title
                    } else {
                        tv_title_movie.text = "一起看电影"
                    }
                    val mediaModel = DlnaMediaModel()
                    mediaModel.url = url
                    mediaModel.title = title
                    mediaModel.fromPair = true
                    mediaModel.progress = progress
                    mediaModel.playing = isPlaying
                    mediaModel.finished = isFinished
                    PlaybackState.instance.setMediaInfo(mediaModel)
                    PlaybackState.instance.handleSync = true
                    PlaybackState.instance.updatePlaySpeed(speed.toFloat())
                    if (!isFirstPairOnRoomChange) {
                        v_movie_view.showSyncTip("对方已更换了视频，同步中…")
                    }
                    isFirstPairOnRoomChange = false
                }
            }

            2 -> {
                v_movie_view.showSyncTip("对方播放视频，同步中…")
                v_movie_view.startPlay()
            }

            3 -> {
                v_movie_view.showSyncTip("对方暂停视频，同步中…")
                v_movie_view.pausePlay()
            }

            4 -> {
                // Type 4 is a sync request: the reply is message 5 with the current title, URL,
                // progress, playing and completed state, and speed. Without media info no reply is
                // sent.
                PlaybackState.instance.getMediaInfo()?.let {
                    ImHandleHelper.getInstance.sendMovie(
                        it.title ?: "",
                        5,
                        it.url,
                        PlaybackState.instance.playCurrentProgress,
                        v_movie_view.isPlaying(),
                        v_movie_view.state == Jzvd.STATE_AUTO_COMPLETE,
                        PlaybackState.instance.getPlaySpeedValue().toString(),
                        true
                    )
                }
            }
            5 -> {
                // The tip is skipped when the message carries fromSyncRequest. A different URL
                // replaces the stored media fields and re-sets the media info so the observer
                // plays it; the same URL only applies play or pause and the progress. Either way
                // handleSync is set.
                if (!e1.getBooleanValue("fromSyncRequest")) {
                    v_movie_view.showSyncTip("对方移动了视频进度，同步中…")
                }
                PlaybackState.instance.getMediaInfo()?.let {
                    val url = e1.getString("url")
                    val progress = e1.getIntValue("progress")
                    val isPlaying = e1.getBooleanValue("isPlaying")
                    val isFinished = e1.getBooleanValue("isFinished")
                    if (!url.isNullOrEmpty() && url != it.url) {
                        it.url = url
                        it.title = e1.getString("text")
                        it.progress = progress
                        it.playing = isPlaying
                        it.finished = isFinished
                        PlaybackState.instance.setMediaInfo(it)
                        PlaybackState.instance.handleSync = true
                    } else {
                        if (isPlaying) {
                            v_movie_view.startPlay()
                        } else {
                            v_movie_view.pausePlay()
                        }
                        PlaybackState.instance.updateProgress(progress)
                        PlaybackState.instance.handleSync = true
                    }
                }

            }

            6 -> {
                // A missing speed is read as "0"; a value that is not a number makes toFloat
                // throw.
                val speed = e1.getString("speed") ?: "0"
                v_movie_view.showSyncTip("对方已调整播放速度，同步中...")
                PlaybackState.instance.updatePlaySpeed(speed.toFloat())
            }


            7 -> {
                // Type 7 hides the completion layer and plays the current URL again from the
                // stored media.
                v_movie_view.findViewById<ConstraintLayout>(R.id.layout_play_complete).invisible()
                PlaybackState.instance.getMediaInfo()?.let {
                    v_movie_view.playUrl(it.url)
                }
            }

            8 -> {
                // Type 8 means the peer just entered. It gets a type-1 reply with the full current
                // state, even an empty URL, which its handler ignores. Watch-time counting then
                // starts.
                PlaybackState.instance.updatePairOtherRoomStatus(true)
                val mediaModel = PlaybackState.instance.getMediaInfo()
                ImHandleHelper.getInstance.sendMovie(
                    mediaModel?.title ?: "",
                    1,
                    mediaModel?.url ?: "",
                    PlaybackState.instance.playCurrentProgress,
                    v_movie_view.isPlaying(),
                    v_movie_view.state == Jzvd.STATE_AUTO_COMPLETE,
                    PlaybackState.instance.getPlaySpeedValue().toString()
                )
                UserSession.setWatchingMovie(true)
                watchMovieTask()
            }

            9 -> {
                // Type 9 means the peer left; clearing isInTask makes the next timer tick reset
                // the minute count to 0.
                PlaybackState.instance.updatePairOtherRoomStatus(false)
                isInTask = false
            }

        }
    }

    /**
     * 切换为横屏全屏
     */
    private fun changeScreenFullLandscape(x: Float) {
        // Auto full screen is throttled through the player's shared timestamp: a second call
        // within 2000 ms of the last one is ignored.
        if (v_movie_view != null) {
            if (v_movie_view.screen != Jzvd.SCREEN_FULLSCREEN) {
                if (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                    v_movie_view.autoFullscreen(x)
                    Jzvd.lastAutoFullscreenTime = System.currentTimeMillis()
                }
            }
        }
    }

    override fun orientationChange(orientation: Int) {
        // Rotation is ignored unless a current player exists, is playing or paused, and is not in
        // tiny mode.
        if (Jzvd.CURRENT_JZVD == null || (v_movie_view.state != Jzvd.STATE_PLAYING && v_movie_view.state != Jzvd.STATE_PAUSE) || v_movie_view.screen == Jzvd.SCREEN_TINY
        ) {
            return;
        }
        when {
            ((orientation in 270..285) || (orientation in 70..90)) && !canRotateBack -> {
                // canRotateBack is armed once the device has been held in a landscape band, so a
                // later portrait reading may return to the normal screen.
                canRotateBack = true
            }
        }

        //设置横屏
        if (((orientation in 285..300) || (orientation in 70..90)) && v_movie_view.screen == Jzvd.SCREEN_NORMAL) {
            // For example, orientation 80 on a normal screen arms canRotateBack and goes full
            // screen in the direction from ScreenRotateUtils; a later reading of 10 returns to the
            // normal screen.
            changeScreenFullLandscape(ScreenRotateUtils.orientationDirection)
        } else if (((orientation in 0..45) || orientation > 315) && v_movie_view.screen == Jzvd.SCREEN_FULLSCREEN) {
            // If full screen was entered while sensor rotation was off, the first portrait reading
            // only clears canRotateBack and turns sensor rotation on; leaving full screen then
            // needs a new landscape reading.
            if (v_movie_view.canRotateBySensor) {
                if (canRotateBack) {
                    changeScrenNormal()
                    v_movie_view.setClickFullScreen(false)
                }
            } else {
                canRotateBack = false
                v_movie_view.canRotateBySensor = true
            }
        }
    }
}
