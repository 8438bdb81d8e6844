package app.ui

import android.view.View
import android.widget.TextView
import app.ui.overlay.GoldChangeToast
import com.solnevik.icloser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoldChangeToastTest {

    @Test
    fun onlyPositiveAmountsShowTheirRow() {
        // Heart 0 and gold 20: the heart row hides and gold shows "+20".
        val toast = GoldChangeToast(RuntimeEnvironment.getApplication()).setChangeInfo("签到", 0, 20)
        val v = toast.view!!
        assertEquals(View.GONE, v.findViewById<View>(R.id.layout_add_heart).visibility)
        assertEquals("+20", v.findViewById<TextView>(R.id.add_gold).text.toString())
        // The same toast is reused, so each call must set both rows again: heart 3 and gold 0 flip
        // them.
        toast.setChangeInfo("签到", 3, 0)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.layout_add_heart).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.layout_add_gold).visibility)
    }
}
