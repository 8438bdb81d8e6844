package com.solnevik.icloser.activity

import androidx.lifecycle.lifecycleScope
import app.common.CoroutineLauncher
import app.common.UserSession
import app.errorlog.VipPopupHelper
import app.http.repository.Repository
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

class MainActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_main

    override fun initView() {
    }

    override fun initData() {
        CoroutineLauncher.launch(lifecycleScope, { Repository.getMatchStatus() }, { bean ->
            bean?.let { UserSession.saveMainBean(it) }
            VipPopupHelper.instance.showVipPopups(this)
        }, {})
    }
}
