package com.solnevik.icloser.activity

import androidx.lifecycle.lifecycleScope
import app.common.CoroutineLauncher
import app.common.UserSession
import app.errorlog.VipPopupHelper
import app.http.repository.Repository
import app.main.menu.MainGuideController
import app.router.ActionRouter
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.LiveDataBean
import com.solnevik.icloser.view.MainDressView
import com.solnevik.icloser.view.MainPressDragLayout

class MainActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_main

    override fun initView() {
        val dressView = findViewById<MainDressView>(R.id.bg_view)
        val dragLayout = findViewById<MainPressDragLayout>(R.id.drag_layout)
        dragLayout.dressView = dressView
        dressView.dragLayout = dragLayout
        ActionRouter.instance.dressLiveData.observe(this) { dressView.setDressList(it) }
        MainGuideController(this).showFirstGuide()
    }

    override fun initData() {
        CoroutineLauncher.launch(lifecycleScope, { Repository.getMatchStatus() }, { bean ->
            bean?.let {
                UserSession.saveMainBean(it)
                LiveDataBean.setMatchAction(it.matchAction)
            }
            ActionRouter.instance.refresh()
            VipPopupHelper.instance.showVipPopups(this)
        }, {})
    }
}
