package com.solnevik.icloser.activity

import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

class MainActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_main

    override fun initView() {
    }

    override fun initData() {
    }
}
