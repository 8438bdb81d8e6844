package app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.GoldChargeAdapter
import app.ui.dialog.adapter.CommonAdapter
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.GoldChargeActivity
import com.solnevik.icloser.bean.GoldChargeListBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoldChargeAdapterTest {

    @Test
    fun aPackageShowsItsGoldPriceAndBonus() {
        val screen = Robolectric.buildActivity(GoldChargeActivity::class.java).setup().get()
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen) }
        screen.setContentView(list)
        list.adapter = CommonAdapter().register(GoldChargeAdapter()).apply {
            setData(listOf(GoldChargeListBean(coin = 60, money = 600), GoldChargeListBean(coin = 300, money = 3000, extra = 30)))
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id)
        assertEquals("￥6", row(0, R.id.tv_money).text.toString())
        assertEquals(View.GONE, row(0, R.id.tv_send_coin).visibility)
        assertEquals("送30", row(1, R.id.tv_send_coin).text.toString())
        assertEquals("300", row(1, R.id.tv_coin).text.toString())
    }
}
