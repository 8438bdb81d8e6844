package com.hyphenate.easeui

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.hyphenate.easeui.modules.chat.interfaces.EaseChatPrimaryMenuListener
import com.hyphenate.easeui.modules.chat.presenter.EaseVoiceMenu
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.BackgroundMusicActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EaseVoiceMenuTest {

    /**
     * Only y varies between calls: x stays at 10 and downTime at 0. The default y of 100 puts a
     * move to y=1 well above the press point.
     */
    private fun touch(view: View, action: Int, y: Float = 100f) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10f, y, 0))

    @Test
    fun holdingSpeaksOnlyWithThePermissionsAndTheHintFollowsTheFinger() {
        val screen = Robolectric.buildActivity(BackgroundMusicActivity::class.java).setup().get()
        val menu = EaseVoiceMenu(screen)
        val held = mutableListOf<Int>()
        menu.setEaseChatPrimaryMenuListener(EaseChatPrimaryMenuListener { _, e -> held.add(e.action); true })
        val button = menu.findViewById<View>(R.id.iv_start_voice)
        val hint = menu.findViewById<TextView>(R.id.tv_voice_status)

        // With neither permission granted, a press only asks for them and reaches no listener.
        // RECORD_AUDIO is the second entry of that request.
        touch(button, MotionEvent.ACTION_DOWN)
        assertEquals(emptyList<Int>(), held)
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).lastRequestedPermission.requestedPermissions[1])

        // Both permissions must be granted before the second press counts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        touch(button, MotionEvent.ACTION_DOWN)
        assertEquals("松手发送", hint.text.toString())
        // Dragging up to y=1 switches the hint to its cancel text. Release restores the idle text,
        // and all three events reach the listener in order.
        touch(button, MotionEvent.ACTION_MOVE, y = 1f)
        assertEquals("松手取消发送", hint.text.toString())
        touch(button, MotionEvent.ACTION_UP)
        assertEquals("按住说话" to listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), hint.text.toString() to held)
    }
}
