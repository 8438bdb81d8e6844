/*
 * Runs a push-to-talk voice link between a user and their paired peer on an Agora RtcEngine, as
 * one shared instance that also works as a java.util.Observable. attach creates the engine once
 * permissions are granted. updateSelfHoldMic, for the local press, and updateHoldMic, for the
 * peer's press, decide when to join, leave or mute. The engine callbacks in mRtcEventHandler keep
 * the in-channel flags current. Every state change goes through updateState or
 * updateStateWithVolume, which store currentVoiceState and pass it to observers.
 */
package app.errorlog

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import androidx.fragment.app.FragmentActivity
import app.log.Logger
import app.common.CoroutineLauncher
import app.common.EventTracker
import app.common.ToastUtil
import app.common.UserSession
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import com.orhanobut.hawk.Hawk
import com.solnevik.icloser.CloserApp
import app.im.handler.ImHandleHelper
import com.alibaba.fastjson.JSONObject
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.ChannelMediaOptions
import java.util.Observable
import kotlinx.coroutines.GlobalScope

/**
 * The private constructor leaves instance as the only way in, so every screen shares the same
 * engine, flags and state.
 */
class VoiceTalkHelper private constructor(): Observable(){

    companion object{
        /**
         * These are the state codes sent to observers; in updateState only IS_CONNECTING and
         * FINISH_HOLD also reach onHoldChanged.
         */
        const val INIT_FAILED = 0

        const val IS_CONNECTING = 1
        const val PRESS_TO_TALK = 2
        const val CONNECTED_PLEASE_TALK = 3
        const val FINISH_HOLD = 4
        const val ERROR = 5

        /**
         * Request code for the permission dialog; initEngine does not run when the grant comes
         * back, so attach has to be called again after the grant.
         */
        const val P_CODE = 0x0b

        /**
         * The synchronized lazy creates the single instance on first access, even when several
         * threads reach it at once.
         */
        val instance by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            VoiceTalkHelper()
        }
    }

    /**
     * The engine is null until initEngine succeeds and again after release; every call uses ?., so
     * calls made before attach do nothing.
     */
    private var mRtcEngine:RtcEngine? = null

    private var callBack:VoiceCallback? = null

    /**
     * The volume callbacks are also called with zeros to blank both meters. onHoldChanged(true)
     * follows FINISH_HOLD or a lowered-volume update, and false follows IS_CONNECTING or a raised
     * one.
     */
    interface VoiceCallback{

        fun onPeerJoined()

        fun onLocalVolume(uid: Int?, myVolume: Int, totalVolume: Int)

        fun onRemoteVolume(uid: Int?, myVolume: Int, totalVolume: Int)

        fun onHoldChanged(volumeDown:Boolean)
    }
    private var myUserId = 0

    /*是否初始化好*/
    var isInit = false
    /*是否在语音房间内*/
    var selfIsInChanel = false
    /*对方是否在语音房间内*/
    var otherIsInChanel = false
    /*对方是否再按住麦*/
    private var otherIsHoldMic = false


    /*自己是否按住麦*/
    var selfIsHoldMic = false
    /**
     * Starts at 0, which equals INIT_FAILED, until the first updateState call.
     */
    var currentVoiceState = 0
    var currentVoicePlayVolume = 100

    /*是否降低了音量*/
    var hasDownVolume = false

    /*是否恢复了音量*/
    var hasUpVolume = false


    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO)

    /**
     * An empty token means none has been fetched, so prepareAndJoin requests one; release does not
     * clear it.
     */
    private var userToken = ""

    /**
     * On API levels below M, permissions are granted at install, so the engine is created at once.
     * From M on, the engine is created only when both permissions are already granted.
     */
    fun attach(activity: FragmentActivity):VoiceTalkHelper{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                activity.checkSelfPermission(permissions[1]) == PackageManager.PERMISSION_GRANTED){
                initEngine(activity)
            }else{
                activity.requestPermissions(permissions, P_CODE)
            }
        }else{
            initEngine(activity)
        }
        return this
    }


    /**
     * Runs on GlobalScope, so the request can finish after the screen is gone. If UserSession has
     * no main bean, the launch returns early and resultBack is never called.
     */
    private fun getAgoraToken(resultBack:(Boolean,JSONObject?) -> Unit){
        CoroutineLauncher.launch(context = GlobalScope,
            onError = {
                ToastUtil.show("网络请求失败，请重试")
            }) {
            // The token is requested for the pair ID and user ID of the current account.
            val account = UserSession.getMainBean() ?: return@launch
            ServiceManager.api.getAgoraToken(account.pairId,account.userId).let {response ->
                ResponseUtil.executeResponseError(response,
                    {
                        resultBack(true,it)
                    },{ code, msg ->
                        resultBack(false,null)
                        ToastUtil.show(msg)
                        ErrorMessageHelper.instance.uploadError(CloserApp.context,ErrorMessageHelper.TYPE_AGORA,code.toString(),msg)
                    })
            }
        }
    }

    /**
     * Errors thrown by any of these setup calls land in the catch, which marks the helper
     * uninitialised.
     */
    private fun initEngine(activity: FragmentActivity){
        try {
            mRtcEngine = RtcEngine.create(activity, "YOUR_AGORA_APP_ID",mRtcEventHandler)
            mRtcEngine?.setAudioProfile(Constants.AudioProfile.getValue(Constants.AudioProfile.MUSIC_STANDARD_STEREO),Constants.AudioScenario.getValue(Constants.AudioScenario.CHATROOM_GAMING))
            mRtcEngine?.setChannelProfile(0)
            // Asks the engine to report volumes every 300 ms, and those reports drive
            // onAudioVolumeIndication.
            mRtcEngine?.enableAudioVolumeIndication(300,3,false)
            // 默认扬声器
            mRtcEngine?.setDefaultAudioRoutetoSpeakerphone(true)
            mRtcEngine?.setEnableSpeakerphone(true)
            val audioManager: AudioManager =
                activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The engine playback volume starts at the current music stream level, on the engine's
            // 0..100 scale (the talk volume bar's), and that level is also stored under TALK_VOLUME.
            val currentVolume: Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Worked example: music volume 7 on a 15-step stream gives 700 / 15 = 46 after integer
            // division.
            Hawk.put("TALK_VOLUME",currentVolume)
            mRtcEngine?.adjustPlaybackSignalVolume(currentVolume)
            mRtcEngine?.adjustRecordingSignalVolume(100)
            isInit = true
            // The local stream starts muted, so nothing is sent until updateSelfHoldMic(true)
            // unmutes it.
            mRtcEngine?.muteLocalAudioStream(true)

        }catch (e :Exception){
            // On failure the error is uploaded and observers receive INIT_FAILED.
            ErrorMessageHelper.instance.uploadError(activity,ErrorMessageHelper.TYPE_AGORA, message = e.message)
            isInit = false
            updateState(INIT_FAILED)
            e.printStackTrace()

        }
    }

    /**
     * Joins a channel named after the pair ID; the result arrives through onJoinChannelSuccess.
     */
    private fun joinChannel(){
        mRtcEngine?.setChannelProfile(0)
        if (!selfIsInChanel) {
            mRtcEngine?.joinChannelWithUserAccount(userToken,
                UserSession.getMainBean()?.pairId!!.toString(),UserSession.AccountStore.userId,ChannelMediaOptions())
        }
    }

    /*在不在频道内可以获得语音*/
    fun prepareAndJoin(){
        //默认扬声器
        mRtcEngine?.setDefaultAudioRoutetoSpeakerphone(true)
        // With a cached token and already in the channel, this only re-sends the current hold
        // state. Without a token, it fetches one and joins; on a failed fetch it does nothing
        // more.
        if (userToken.isNotEmpty()){
            if (selfIsInChanel){
                if (selfIsHoldMic){
                    updateState(FINISH_HOLD)
                }else{
                    updateState(IS_CONNECTING)
                }
            }else{
                joinChannel()
            }
        }else{
            getAgoraToken{ success, result ->
                if (success && result != null){
                    val token = result.getString("token")
                    userToken = token
                    joinChannel()
                }
            }
        }
    }

    fun leaveChannel(){
        mRtcEngine?.leaveChannel()
    }

    /**
     * Each direction of onHoldChanged fires once until resetVolumeFlags runs. For example, two
     * FINISH_HOLD calls in a row give one onHoldChanged(true) but two observer notifications.
     * setChanged must come first, because Observable notifies only when the changed flag is set.
     */
    fun updateState(state: Int){
        currentVoiceState = state
        Logger.log("TAG", "===================state====$state")
        if (state == IS_CONNECTING && !hasUpVolume){
            callBack?.onHoldChanged(false)
            hasUpVolume = true
        }else if(state == FINISH_HOLD && !hasDownVolume){
            callBack?.onHoldChanged(true)
            hasDownVolume = true
        }
        setChanged()
        notifyObservers(currentVoiceState)
    }

    /**
     * The direction comes from voiceDown rather than from the state code, so any state can carry
     * either volume change.
     */
    fun updateStateWithVolume(state: Int,voiceDown:Boolean){
        currentVoiceState = state
        if (voiceDown && !hasDownVolume){
            callBack?.onHoldChanged(true)
            hasDownVolume = true
        }else if(!voiceDown && !hasUpVolume){
            callBack?.onHoldChanged(false)
            hasUpVolume = true
        }
        setChanged()
        notifyObservers(currentVoiceState)
    }

    fun disableAudio(){
        mRtcEngine?.disableAudio()
    }

    fun enableAudio(){
        mRtcEngine?.enableAudio()
    }

    private val mRtcEventHandler = object : IRtcEngineEventHandler() {
        // The uid the engine assigns is kept in myUserId.
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            myUserId = uid
            selfIsInChanel = true
            if (!selfIsHoldMic){
                //让出说话权给对方
                mRtcEngine?.muteLocalAudioStream(true)
            }else{
                //当前用户占有说话权
                updateState(PRESS_TO_TALK)
            }

            // If neither side holds the mic when the join completes, the channel is left at once.
            // A join that finishes after the user has released the mic therefore does not stay
            // open.
            if (!otherIsHoldMic){
                if (selfIsHoldMic){
                    ImHandleHelper.getInstance.sendSpeak("",1)
                }else{
                    leaveChannel()
                }


            }else{
                //对方占有说话权
                if (otherIsInChanel){
                    if (selfIsHoldMic){
                        updateState(FINISH_HOLD)
                    }
                }

            }
        }

        //本地主动离开频道成功
        override fun onLeaveChannel(stats: RtcStats?) {
            // Both meters are cleared before the state change. The flags are reset after
            // updateState, so the next hold change fires onHoldChanged again.
            super.onLeaveChannel(stats)
            callBack?.onLocalVolume(0,0,0)
            callBack?.onRemoteVolume(1,0,0)
            selfIsInChanel = false
            updateState(IS_CONNECTING)
            resetVolumeFlags()
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            // The flags are reset first so that the following state update is sure to reach
            // onHoldChanged.
            resetVolumeFlags()
            otherIsInChanel = true
            if (!selfIsHoldMic){
                updateStateWithVolume(IS_CONNECTING,true)
            }else{
                callBack?.onPeerJoined()
                updateState(FINISH_HOLD)
            }
        }


        /*连接失败或因上述原因码断开时，提示错误并重置状态*/
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            super.onConnectionStateChanged(state, reason)
            Logger.e("VoiceTalkHelper","state====$state  reason====$reason")
            // A failed connection state, or any reason code in these listed sets, moves observers
            // to ERROR.
            if(state == Constants.CONNECTION_STATE_FAILED || reason in 2..4 || reason in 6..11 || reason == 14) {
                EventTracker.onEvent("Movie.Intercom.Toast.IM","type","1")
                updateState(ERROR)
                resetVolumeFlags()//重制音量标识
            }
        }

        //当对方离线后，触发
        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            callBack?.onLocalVolume(0,0,0)
            callBack?.onRemoteVolume(1,0,0)
            // When the peer goes offline, this side leaves the channel too, because the channel is
            // kept only while a conversation is under way.
            otherIsInChanel = false
            if (selfIsInChanel) {
                leaveChannel()
            }
            updateState(IS_CONNECTING)
        }

        /**
         * 回调音量
         */
        override fun onAudioVolumeIndication(
            infos: Array<out AudioVolumeInfo>?,
            totalVolume: Int
        ) {
            super.onAudioVolumeIndication(infos, totalVolume)
            // In Agora volume reports uid 0 is the local user, so this splits the report into the
            // local entry and the remote entries.
            val localInfoList = infos?.filter { it.uid == 0 }
            val remoteInfoList = infos?.filter { it.uid != 0 }

            // A null report triggers neither callback. An empty side reports a null uid with
            // volume 0, and a non-empty side uses only its first entry.
            if (localInfoList != null){
                if (localInfoList.isNotEmpty()){
                    callBack?.onLocalVolume(localInfoList[0].uid,localInfoList[0].volume, totalVolume)
                }else{
                    callBack?.onLocalVolume(null,0, totalVolume)
                }
            }

            if (remoteInfoList != null){
                if (remoteInfoList.isNotEmpty()){
                    callBack?.onRemoteVolume(remoteInfoList[0].uid,remoteInfoList[0].volume, totalVolume)
                }else{
                    callBack?.onRemoteVolume(null,0, totalVolume)
                }
            }

        }
    }

    /**
     * Clears both once-only guards, so the next state change may call onHoldChanged in either
     * direction.
     */
    fun resetVolumeFlags(){
        hasDownVolume = false
        hasUpVolume = false
    }


    /*更新对方麦之话权*/
    fun updateHoldMic(isHold:Boolean){
        // When the peer releases and this user is not holding, the meters are cleared and the
        // channel is left. In every other case the state is updated only while this side is in the
        // channel.
        otherIsHoldMic = isHold
        if (!isHold){
            if (!selfIsHoldMic){
                callBack?.onLocalVolume(0,0,0)
                callBack?.onRemoteVolume(1,0,0)
                leaveChannel()
            }else{
                if (selfIsInChanel){
                    updateState(FINISH_HOLD)
                }
            }
        }else{
            if (selfIsHoldMic){
                //两个人都占有说话权
                if (selfIsInChanel){
                    updateState(FINISH_HOLD)
                }
            }else{
               if (selfIsInChanel){
                   updateState(IS_CONNECTING)
               }
            }

        }
    }

    fun updateSelfHoldMic(isHold: Boolean){
        // On release, the peer is signalled first, and the channel is left unless the peer still
        // holds the mic. The stream is muted last in either case.
        selfIsHoldMic = isHold
        if (!isHold){
            ImHandleHelper.getInstance.sendSpeak("",2)
            if(otherIsHoldMic){
                if (selfIsInChanel){
                    updateState(IS_CONNECTING)
                }
            }else{
                leaveChannel()
                updateState(IS_CONNECTING)
            }
            mRtcEngine?.muteLocalAudioStream(true)

        }else{
            // On press, the stream is unmuted before joining, so audio flows as soon as the join
            // succeeds.
            mRtcEngine?.muteLocalAudioStream(false)
            EventTracker.onEvent("Movie.Intercom.Start.CK")
            if (isInit){
                if (!selfIsInChanel){
                    prepareAndJoin()
                }else{
                    updateState(FINISH_HOLD)
                    ImHandleHelper.getInstance.sendSpeak("",1)
                }
            }
            // Fires only when both sides are already in the channel; a peer who joins later is
            // reported through onUserJoined instead.
            if (otherIsInChanel && selfIsInChanel){
                callBack?.onPeerJoined()
            }
        }
    }

    fun setCallBack(callBack: VoiceCallback) {
        this.callBack = callBack
    }
    /**
     * When the engine is null the value is neither applied nor stored under TALK_VOLUME.
     */
    fun setVolumeProgress(volumeProgress:Int){
        mRtcEngine?.apply {
            adjustPlaybackSignalVolume(volumeProgress)
            Hawk.put("TALK_VOLUME",volumeProgress)
        }
    }
    /**
     * Resets the engine and the hold and channel flags, but keeps userToken, the volume flags and
     * currentVoiceState, so attach must run again before the next use.
     */
    fun release(){
        leaveChannel()
        RtcEngine.destroy()
        selfIsHoldMic = false
        isInit = false
        selfIsInChanel = false
        otherIsInChanel = false
        otherIsHoldMic = false
        mRtcEngine = null
        currentVoicePlayVolume = 100
    }

}
