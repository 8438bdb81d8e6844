package com.solnevik.icloser.base

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.bulletin.LoadingDialog
import app.common.UiUtils

abstract class BaseActivity : FragmentActivity() {

    abstract val getLayoutResId: Int

    abstract fun initView()

    abstract fun initData()

    private var loadingDialog: LoadingDialog? = null
    private val queue by lazy { DialogQueue() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView, which looks up views; initData runs once those views
        // exist.
        setContentView(getLayoutResId)
        initView()
        initData()
    }

    /** This screen's dialogs, shown one at a time. */
    fun dialogQueue(): DialogQueue = queue

    fun showLoading() {
        // A dialog shown on a finishing or destroyed screen can fail for lack of a window.
        if (isFinishing || isDestroyed) return
        (loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }).show()
    }

    fun getActivityContext(): BaseActivity = this

    fun getTag(): String = javaClass.simpleName

    /** The status bar's icons dark (true) or light over the screen's top. */
    fun setStatusBar(activity: Activity, dark: Boolean) = UiUtils.setStatusBarDark(activity, dark)

    fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        // Dismissed before destroy, so the dialog does not outlive its window.
        hideLoading()
        super.onDestroy()
    }
}
