/*
 * Singleton no-argument function object that, when invoked, only records a cancel-click event
 * through EventTracker.
 */
package com.solnevik.icloser.diary.editDiary

import app.common.EventTracker

/**
 * 处理取消按钮点击的仿函数类
 */
object CancelPopupAction : () -> Unit {
    override fun invoke() {
        reportCancelClick()
    }
    
    /**
     * 上报取消按钮点击事件
     */
    private fun reportCancelClick() {
        EventTracker.onEvent("Diary.Add.Content.ClosePopup.CK", "action", "cancel")
    }
}
