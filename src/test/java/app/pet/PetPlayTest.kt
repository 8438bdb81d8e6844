package app.pet

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.pet.handle.PetPlayResultDialog
import closer.server.TestServer
import com.solnevik.icloser.R
import com.solnevik.icloser.cat.PlayWithPetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PetPlayTest {

    /** Strokes the cat: moves of step pixels every interval ms, then lifts the finger. */
    private fun stroke(step: Float, interval: Long, moves: Int): PlayWithPetActivity {
        // The page starts from pet state 7.
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayWithPetActivity::class.java).putExtra("petState", 7)
        val page = Robolectric.buildActivity(PlayWithPetActivity::class.java, intent).setup().get()
        val touch = page.findViewById<View>(R.id.pet_touch)
        // All events share the down time t; each move is interval ms later, so the speed is step /
        // interval.
        val t = SystemClock.uptimeMillis()
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        for (i in 1..moves) touch.dispatchTouchEvent(MotionEvent.obtain(t, t + i * interval, MotionEvent.ACTION_MOVE, i * step, 0f, 0))
        // Lifting the finger ends the stroke, and that brings up the result.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + (moves + 1) * interval, MotionEvent.ACTION_UP, moves * step, 0f, 0))
        return page
    }

    @Test
    fun aFastStrokeAngersTheCatAndTheResultEndsThePlay() {
        val me = TestServer.signIn("play-fast").userId
        // 300 px every 10 ms is 30 px/ms over 40 moves; the light stroke is 20 px every 50 ms, or
        // 0.4 px/ms.
        val page = stroke(300f, 10, 40)
        TestServer.awaitMain { ShadowDialog.getLatestDialog() is PetPlayResultDialog }
        assertEquals(100000, page.findViewById<ProgressBar>(R.id.pb_play).progress)
        assertEquals(R.drawable.im_tc_wg_img_angry, shadowOf(page.findViewById<ImageView>(R.id.iv_play_cat).drawable).createdFromResId)
        // 550, against the 600 that a light stroke leaves.
        assertEquals(550, TestServer.server!!.pet(me).getIntValue("mood"))
        val result = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.ll_success_or_failed).visibility)
        result.findViewById<View>(R.id.tv_confirm).performClick()
        TestServer.awaitMain { page.isFinishing }
    }

    @Test
    fun aLightStrokeLeavesTheCatCalm() {
        val me = TestServer.signIn("play-light").userId
        stroke(20f, 50, 20)
        TestServer.awaitMain { ShadowDialog.getLatestDialog() is PetPlayResultDialog }
        val result = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, result.findViewById<TextView>(R.id.tv_no_feel).visibility)
        assertEquals(View.GONE, result.findViewById<View>(R.id.ll_success_or_failed).visibility)
        assertEquals(600, TestServer.server!!.pet(me).getIntValue("mood"))
        // With no button tapped, the result stays open.
        assertTrue(result.isShowing)
    }
}
