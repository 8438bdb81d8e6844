package com.solnevik.money.widgets

import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aRatioImageMadeInCodeIsSixteenByNine() {
        // With no attributes the ratio is 16:9, so a width of 1600 gives a height of 900.
        val image = RatioImageView(context)
        image.measure(MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(900, image.measuredHeight)
    }

    @Test
    fun spacedLinesKeepTheirPaddingAndTheParentsHeight() {
        val text = FixTextView(context)
        text.setLineSpacing(10f, 1f)
        text.setLines(3)
        text.setPadding(0, 20, 0, 40)
        text.text = "一\n二\n三"
        text.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val line = text.paint.fontMetricsInt.let { it.bottom - it.top }
        // Three lines, plus two gaps of 10 spacing (20), plus padding 20 at the top and 40 at the
        // bottom.
        assertEquals(3 * line + 20 + 20 + 40, text.measuredHeight)
        text.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY))
        // An exact height from the parent overrides the spaced height.
        assertEquals(50, text.measuredHeight)
    }
}
