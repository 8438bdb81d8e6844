/*
 * Holds shared playback state through one lazily created instance. LiveData fields let observers
 * watch media, speed, progress and room status, while plain fields are read directly. Updates use
 * postValue, so they can come from any thread and reach observers later, but the plain fields
 * change at once.
 */
package app.dlna.playback

import androidx.lifecycle.MutableLiveData
import app.log.Logger
import app.common.UserSession
import app.common.safeLaunch
import app.http.api.ServiceManager
import com.solnevik.icloser.dlna.center.DlnaMediaModel
import kotlinx.coroutines.GlobalScope

/**
 * 共享的播放状态。
 */
class PlaybackState {
    var mediaInfoLiveData = MutableLiveData<DlnaMediaModel?>()
    var playSpeed = MutableLiveData<Float?>()
    var pairOnRoomStatus = MutableLiveData<Boolean?>()  // 是否在进入房间
    var pairOnlineStatus = MutableLiveData<Boolean?>() // 是否在线
    var pairOtherRoomStatus = false // 设备是否在其他房间
    var playCurrentProgress = 0
    var playProgressChange = MutableLiveData<Int?>()
    var firstPushOther = true
    var handleSync = false

    /**
     * Plain fields return to their start values at once. LiveData fields are cleared by posting
     * null, so a read of value may still see old data until the post runs.
     */
    fun reset() {
        playCurrentProgress = 0
        handleSync = false
        firstPushOther = true
        pairOtherRoomStatus = false
        mediaInfoLiveData.postValue(null)
        playSpeed.postValue(null)
        pairOnRoomStatus.postValue(null)
        playProgressChange.postValue(null)
        pairOnlineStatus.postValue(null)
    }

    fun getMediaInfo(): DlnaMediaModel? {
        return mediaInfoLiveData.value
    }

    fun setMediaInfo(mediaInfo: DlnaMediaModel?) {
        mediaInfoLiveData.postValue(mediaInfo)
    }


    /**
     * A null speed, as after reset, counts as normal speed 1.
     */
    fun getPlaySpeedValue(): Float {
        return playSpeed.value ?: 1f
    }

    fun updatePlaySpeed(speed: Float) {
        playSpeed.postValue(speed)
    }

    fun isPairOnRoom(): Boolean {
        return pairOnRoomStatus.value ?: false
    }

    fun updateProgress(currentProgress: Int) {
        // Observers get this value later through the post, while playCurrentProgress is set right
        // away for direct reads.
        playProgressChange.postValue(currentProgress)
        playCurrentProgress = currentProgress
    }

    /**
     * 只记录当前进度，不通知观察者
     */
    fun saveProgress(progress: Int) {
        playCurrentProgress = progress
    }

    /**
     * 有 token 时调用服务端接口
     */
    fun pushToDlna() {
        val  token = UserSession.AccountStore.getUserToken()
        // Nothing is sent without a token, and the request runs in GlobalScope, not tied to any
        // lifecycle.
        if (token.isNullOrEmpty()) return
        GlobalScope.safeLaunch {
            ServiceManager.api.reportDlnaPush(token)
        }
    }

    /**
     * 房间状态更新
     */
    fun updatePairOtherRoomStatus(pairOtherRoomStatus: Boolean) {
        Logger.e("pairOtherRoomStatus", "pairOtherRoomStatus====$pairOtherRoomStatus")
        this.pairOtherRoomStatus = pairOtherRoomStatus
        // Posts only on change: with a stored null and an input of false, null differs from false,
        // so false is posted.
        if (pairOnRoomStatus?.value != pairOtherRoomStatus) {
            pairOnRoomStatus.postValue(pairOtherRoomStatus)
        }
    }

    companion object {
            /**
             * lazy builds the single instance on first access and synchronizes that first build by
             * default.
             */
            val instance: PlaybackState by lazy { PlaybackState() }
    }
}
