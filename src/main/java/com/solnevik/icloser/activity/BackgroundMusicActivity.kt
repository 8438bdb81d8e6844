package com.solnevik.icloser.activity

import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 背景音乐 screen. */
class BackgroundMusicActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_background_music

    /**
     * The layout shows as inflated; no views or data are set up.
     */
    override fun initView() {
    }

    override fun initData() {
    }
}
