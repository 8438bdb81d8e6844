package com.hyphenate.easeui

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import closer.server.TestServer
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMVideoMessageBody
import com.hyphenate.chat.adapter.message.EMAImageMessageBody
import com.hyphenate.chat.adapter.message.EMAVideoMessageBody
import com.hyphenate.easeui.ui.EaseImagePreviewActivity
import com.hyphenate.easeui.widget.HackyViewPager
import com.solnevik.icloser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EaseImagePreviewTest {

    private val partner = "preview-partner"

    /**
     * Created as a send message but addressed from the partner to the current user; sendMessage
     * stores it in the conversation with the partner.
     */
    private fun received(type: EMMessage.Type, time: Long, body: com.hyphenate.chat.EMMessageBody): EMMessage =
        EMMessage.createSendMessage(type).apply {
            from = partner
            to = EMClient.getInstance().currentUser
            // msgTime sets the order; the three messages get base + 1, + 2 and + 3.
            msgTime = time
            addBody(body)
            EMClient.getInstance().chatManager().sendMessage(this)
        }

    private fun open(messageId: String) = Robolectric.buildActivity(EaseImagePreviewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), EaseImagePreviewActivity::class.java).putExtra("messageId", messageId).putExtra("username", partner)).setup().get()

    private fun EaseImagePreviewActivity.drag(dy: Float) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f, 100f + dy, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 100f + dy, 0))
    }

    @Test
    fun theChatsPicturesAndVideosOpenAtTheTappedOneAndADragDownCloses() {
        TestServer.signIn("preview-me")
        val base = System.currentTimeMillis()
        received(EMMessage.Type.IMAGE, base + 1, EMImageMessageBody(EMAImageMessageBody("http://127.0.0.1:18080/files/a.jpg", "http://127.0.0.1:18080/files/a_t.jpg")))
        val tapped = received(EMMessage.Type.VIDEO, base + 2, EMVideoMessageBody(EMAVideoMessageBody("http://127.0.0.1:18080/files/v.mp4", "http://127.0.0.1:18080/files/v.jpg")))
        received(EMMessage.Type.IMAGE, base + 3, EMImageMessageBody(EMAImageMessageBody("http://127.0.0.1:18080/files/b.jpg", "http://127.0.0.1:18080/files/b_t.jpg")))

        val page = open(tapped.msgId)
        val pager = page.findViewById<HackyViewPager>(R.id.image_preview_pager)
        // Two pictures and one video give 3 pages, and the tapped video is in the middle, at index
        // 1.
        assertEquals(3 to 1, pager.adapter!!.count to pager.currentItem)
        // Any page can be reached, here the last one.
        pager.setCurrentItem(2, false)
        assertEquals(2, pager.currentItem)

        // The drag goes half the window height plus 400 px down, far enough to close the page.
        page.drag(page.window.decorView.height / 2f + 400)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aMessageNotOnThePhoneOpensNothingAndATouchIsHarmless() {
        TestServer.signIn("preview-me")
        val page = open("no-such-message")
        // An unknown message id leaves the pager without an adapter.
        assertEquals(null, page.findViewById<HackyViewPager>(R.id.image_preview_pager).adapter)
        // With nothing shown, a 300 px drag must not close the page.
        page.drag(300f)
        assertTrue(!page.isFinishing)
    }
}
