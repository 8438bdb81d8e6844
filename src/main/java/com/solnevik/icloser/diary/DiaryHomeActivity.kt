package com.solnevik.icloser.diary

import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 日记 screen. */
class DiaryHomeActivity : BaseActivity() {

    /**
     * No views or data are set up beyond the layout.
     */
    override val getLayoutResId: Int get() = R.layout.activity_diary_home

    override fun initView() {
    }

    override fun initData() {
    }
}
