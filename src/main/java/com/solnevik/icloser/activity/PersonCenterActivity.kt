package com.solnevik.icloser.activity

import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 个人中心 screen. */
class PersonCenterActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_person_center

    /**
     * The layout shows as inflated; no views or data are set up.
     */
    override fun initView() {
    }

    override fun initData() {
    }
}
