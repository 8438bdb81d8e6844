package app.pet

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.pet.handle.PetPlayResultDialog
import app.pet.menu.PetMotionListener
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.view.pet.PetTouchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class PetPlayTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun fastStrokeFillsTheBarAndReportsTheTopResult() {
        val view = PetTouchView(activity, Robolectric.buildAttributeSet().build())
        val motions = ArrayList<Int>()
        view.setIPetTouchResultListener(object : PetMotionListener {
            override fun onProgress(progress: Int, petMotion: Int) {}
            override fun onMotion(petMotion: Int) { motions.add(petMotion) }
            override fun onReset() { motions.add(0) }
        })
        val t = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        for (i in 1..40) {
            view.onTouchEvent(MotionEvent.obtain(t, t + i * 10L, MotionEvent.ACTION_MOVE, i * 300f, 0f, 0))
        }
        assertEquals(listOf(0, 96), motions)
    }

    @Test
    fun resultDialogShowsTheMotionAndConfirmHandsItBack() {
        var confirmed = -1
        val dialog = PetPlayResultDialog(activity, 98) { confirmed = it }
        dialog.show()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_no_feel).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ll_success_or_failed).visibility)
        dialog.dismiss()
        dialog.updateMotion(97)
        dialog.show()
        assertEquals("铲屎官～按摩的不错\n给你一个五星好评", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_no_feel).visibility)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(97, confirmed)
        assertFalse(dialog.isShowing)
    }
}
