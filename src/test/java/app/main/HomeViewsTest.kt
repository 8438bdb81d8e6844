package app.main

import android.widget.FrameLayout
import android.widget.TextView
import app.main.menu.ShopTitleViewHolder
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeViewsTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun shopTitleShowsTheNameAndSelection() {
        val holder = ShopTitleViewHolder(FrameLayout(activity))
        holder.bind(JSONObject().fluentPut("name", "家具"), true)
        assertEquals("家具", holder.itemView.findViewById<TextView>(R.id.shop_title).text.toString())
        assertTrue(holder.itemView.isSelected)
    }
}
