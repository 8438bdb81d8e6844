package com.solnevik.icloser.activity

import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 定制开屏 screen. */
class CustomizeTailActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_customize_tail

    /**
     * The layout shows as inflated; no views or data are set up.
     */
    override fun initView() {
    }

    override fun initData() {
    }
}
