package com.solnevik.icloser.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.common.CoroutineLauncher
import app.common.UserSession
import app.dress.view.CatView
import app.errorlog.VipPopupHelper
import app.http.repository.Repository
import app.main.menu.MainGuideController
import app.pet.handle.PetHandleHelper
import app.pet.handle.PetStoreRedState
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
        // The two views refer to each other; both links are set before the observer below can
        // deliver a dress list.
        dragLayout.dressView = dressView
        dressView.dragLayout = dragLayout
        ActionRouter.instance.dressLiveData.observe(this) { dressView.setDressList(it) }
        MainGuideController(this).showFirstGuide()
        // Each tap inflates one more shop panel into the content view.
        findViewById<View>(R.id.iv_shop).setOnClickListener { layoutInflater.inflate(R.layout.panel_shop_mall, findViewById(android.R.id.content)) }
    }

    override fun initData() {
        // Failures are dropped silently: no refresh and no VIP popups then.
        CoroutineLauncher.launch(lifecycleScope, { Repository.getMatchStatus() }, { bean ->
            bean?.let {
                UserSession.saveMainBean(it)
                LiveDataBean.setMatchAction(it.matchAction)
                PetStoreRedState.instance.markRedIfNewer(it.petMallLatestId)
            }
            ActionRouter.instance.refresh()
            VipPopupHelper.instance.showVipPopups(this)
        }, {})
    }

    /** The cat shows a motion: its state is reported. */
    fun onPetMotionChanged(motion: Int) = CatView.report(1, motion)

    /** The cat's prop dialog opened: the cat's menu goes away. */
    fun onPetHandleDialogShown() {
        PetHandleHelper.instance.catHandleViewShow.value = true
    }

    /**
     * The cat's menu shows again.
     */
    fun onPetHandleDialogDismiss() {
        PetHandleHelper.instance.catHandleViewShow.value = false
    }
}
