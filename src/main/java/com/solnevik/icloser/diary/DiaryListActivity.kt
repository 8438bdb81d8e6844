package com.solnevik.icloser.diary

import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 日记列表 screen. */
class DiaryListActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_diary_list

    override fun initView() {
    }

    override fun initData() {
    }
}
