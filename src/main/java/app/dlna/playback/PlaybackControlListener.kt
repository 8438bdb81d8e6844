/*
 * Callback interface through which playback controls report user actions and full-screen state
 * changes.
 */
package app.dlna.playback

interface PlaybackControlListener {
    fun onDismiss()
    fun onBack()

    /**
     * 播放
     */
    fun onPlay()

    /**
     * 暂停
     */
    fun onPause()

    /**
     * 全屏状态
     */
    fun onFullScreenChanged(isFullScreen: Boolean)
}
