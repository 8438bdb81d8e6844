package com.solnevik.icloser.diary

import com.solnevik.icloser.activity.ShowErrorToast
import com.solnevik.icloser.diary.editDiary.CancelPopupAction
import com.solnevik.icloser.diary.editDiary.NetworkErrorHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiaryEditorActionsTest {

    @Test
    fun errorsAreToldToTheUser() {
        ShowErrorToast(IllegalStateException("匹配码错误"))
        assertEquals("匹配码错误", ShadowToast.getTextOfLatestToast())
        NetworkErrorHandler(RuntimeException("timeout"))
        assertEquals("网络链接失败，请稍后再试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancellingTheCloseQuestionIsReported() {
        CancelPopupAction()
        assertTrue(ShadowLog.getLogsForTag("EventTracker").any { it.msg == "Diary.Add.Content.ClosePopup.CK action=cancel" })
    }
}
