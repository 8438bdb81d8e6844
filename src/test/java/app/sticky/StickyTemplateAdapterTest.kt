package app.sticky

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.adapter.CommonAdapter
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.TaskActivity
import com.solnevik.icloser.bean.StickyTemplateInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickyTemplateAdapterTest {

    @Test
    fun onlyThePickedTemplateIsMarked() {
        val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen) }
        screen.setContentView(list)
        val adapter = CommonAdapter().register(StickyTemplateAdapter())
        list.adapter = adapter
        adapter.setData(listOf(StickyTemplateInfo(1, img = ""), StickyTemplateInfo(2, img = "", isSelect = true)))
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)
        val marks = (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.sticky_note_select).visibility }
        assertEquals(listOf(View.GONE, View.VISIBLE), marks)
    }
}
