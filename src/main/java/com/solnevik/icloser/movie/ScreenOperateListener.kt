package com.solnevik.icloser.movie

/** What the movie player's own buttons ask of the room. */
interface ScreenOperateListener {
    /**
     * isFullScreen is whether the player was full screen when casting was asked for.
     */
    fun appScreen(isFullScreen: Boolean)
    fun changeMovie()
    fun hideInput()
    fun moreSetting()
    fun invitePair()
    fun searchVideo()
}
