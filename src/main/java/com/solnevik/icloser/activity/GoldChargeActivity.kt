package com.solnevik.icloser.activity

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bulletin.LoadingDialog
import app.common.CoroutineLauncher
import app.common.ToastUtil
import app.errorlog.PayHelper
import app.http.api.ServiceManager
import app.http.repository.Repository
import app.ui.adapter.GoldChargeAdapter
import app.ui.dialog.adapter.CommonAdapter
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.GoldChargeListBean
import kotlin.jvm.internal.Ref

/** The gold recharge screen: the server's gold packages; one chosen is paid with Alipay. */
class GoldChargeActivity : BaseActivity() {
    private val adapter = CommonAdapter().register(GoldChargeAdapter())

    override val getLayoutResId: Int get() = R.layout.activity_gold_charge

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_gold_charge).let {
            // Three packages per row.
            it.layoutManager = GridLayoutManager(this, 3)
            it.adapter = adapter
        }
        // Every item must be a GoldChargeListBean; any other type throws ClassCastException here.
        adapter.setOnItemClickListener { data, _ -> charge(data as GoldChargeListBean) }
    }

    override fun initData() {
        CoroutineLauncher.launch(lifecycleScope, { Repository.unwrapData(ServiceManager.api.getGoldChargeList()) }, { adapter.setData(it) }, { ToastUtil.show(it.message) })
    }

    private fun charge(goods: GoldChargeListBean) {
        // The dialog is shown before the order starts; the failure callback and the order share
        // this one Ref, so both see the same dialog.
        val loading = Ref.ObjectRef<LoadingDialog?>().apply { element = LoadingDialog(this@GoldChargeActivity).also { it.show() } }
        CoroutineLauncher.launch(lifecycleScope, PayHelper.PayFailureCallback(loading)) {
            // A null productCode is sent as an empty string.
            PayHelper().launchOrder(2, goods.productCode ?: "", 2, loading, this@GoldChargeActivity)
        }
    }
}
