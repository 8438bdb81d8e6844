/*
 * Singleton Throwable handler that ignores the error's details and always shows the same fixed
 * toast message.
 */
package com.solnevik.icloser.diary.editDiary

import app.common.ToastUtil

/**
 * 处理网络错误的仿函数类
 */
object NetworkErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        showNetworkErrorToast()
    }
    
    /**
     * 显示网络错误提示
     */
    private fun showNetworkErrorToast() {
        ToastUtil.show("网络链接失败，请稍后再试")
    }
}
