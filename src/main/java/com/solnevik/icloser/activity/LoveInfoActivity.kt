package com.solnevik.icloser.activity

import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 恋爱信息 screen. */
class LoveInfoActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_love_info

    /**
     * The layout shows as inflated; no views or data are set up.
     */
    override fun initView() {
    }

    override fun initData() {
    }
}
