package app.main

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import app.main.menu.HeartRainView
import app.main.menu.ShopTitleViewHolder
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeViewsTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun heartRainSpawnsUpToItsMaximumThenRemovesItself() {
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val rain = HeartRainView(activity, null)
        root.addView(rain, 400, 800)
        rain.setHeartDrawableAndMax(rain.heartDrawable!!, 5)
        rain.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(5, rain.points.size)
        for (i in 0 until 60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rain.invalidate()
            root.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888)))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(rain.parent)
    }

    @Test
    fun shopTitleShowsTheNameAndSelection() {
        val holder = ShopTitleViewHolder(FrameLayout(activity))
        holder.bind(JSONObject().fluentPut("name", "家具"), true)
        assertEquals("家具", holder.itemView.findViewById<TextView>(R.id.shop_title).text.toString())
        assertTrue(holder.itemView.isSelected)
    }
}
