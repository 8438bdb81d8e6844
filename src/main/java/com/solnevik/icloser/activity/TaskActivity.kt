package com.solnevik.icloser.activity

import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 任务 screen. */
class TaskActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_task

    /**
     * The layout shows as inflated; no views or data are set up.
     */
    override fun initView() {
    }

    override fun initData() {
    }
}
