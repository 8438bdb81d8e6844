package com.solnevik.icloser.activity

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CoroutineLauncher
import app.common.ToastUtil
import app.http.api.ServiceManager
import app.http.repository.Repository
import app.ui.adapter.CpddListAdapter
import app.ui.dialog.adapter.CommonAdapter
import app.zendatro.CpddHelper
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The CP list: people looking for a partner, from the server. */
class CpddActivity : BaseActivity() {
    private val adapter = CommonAdapter().register(CpddListAdapter())

    override val getLayoutResId: Int get() = R.layout.activity_cpdd

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_cpdd).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // The list shows what CpddHelper holds, copied with toList so the adapter gets its own
        // list.
        CpddHelper.instance.cpddListData.observe(this) { adapter.setData(it.toList()) }
    }

    override fun initData() {
        CoroutineLauncher.launch(lifecycleScope, { Repository.unwrapData(ServiceManager.api.getCpddList()) }, {
            // A null result is stored as an empty list; a failure only toasts and leaves the held
            // list unchanged.
            CpddHelper.instance.updateCpddList(it.orEmpty())
        }, { ToastUtil.show(it.message) })
    }
}
