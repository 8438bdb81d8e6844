package com.solnevik.icloser.activity

import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The gold recharge screen. */
class GoldChargeActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_gold_charge

    override fun initView() {
    }

    override fun initData() {
    }
}
