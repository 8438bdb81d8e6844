package app.chat

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.dialog.ChatRecoverDialog
import app.chat.listener.ChatMoreItemClickListener
import app.ui.adapter.ChatManageAdapter
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.BackgroundMusicActivity
import com.solnevik.icloser.bean.ChatMoreReportBean
import com.solnevik.icloser.chat.view.ChatMoreReportView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatPanelsTest {

    /**
     * Lazy, so the activity is built once per test instance and only by tests that use it.
     */
    private val screen by lazy { Robolectric.buildActivity(BackgroundMusicActivity::class.java).setup().get() }

    /**
     * Gives a view a fixed 1080 x 4000 box and lays it out by hand, so a RecyclerView creates its
     * rows and getChildAt finds them.
     */
    private fun <T : View> T.shown(): T = apply {
        layoutParams = FrameLayout.LayoutParams(1080, 4000)
        screen.setContentView(this)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    @Test
    fun theManageMenuListsItsActionsAndReportsTheActionsId() {
        val picked = mutableListOf<Int>()
        val list = RecyclerView(screen).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(screen)
            adapter = ChatManageAdapter().also { it.setOnItemClickListener(object : ChatManageAdapter.ItemClickListener { override fun onItemClick(position: Int) { picked.add(position) } }) }
        }.shown()
        // All rows fit in 4000 px, so child 6 is the seventh row, the backup entry.
        val backup = list.getChildAt(6)
        assertEquals("备份/恢复历史聊天记录" to "长期数据", backup.findViewById<TextView>(R.id.tv_history).text.toString() to backup.findViewById<TextView>(R.id.tv_chat_manage_desc).text.toString())
        // The VIP mark shows on the backup row and is hidden on the first row.
        assertEquals(View.VISIBLE to View.GONE, backup.findViewById<View>(R.id.iv_chat_manage_vip).visibility to list.getChildAt(0).findViewById<View>(R.id.iv_chat_manage_vip).visibility)
        list.getChildAt(4).performClick()
        backup.performClick()
        // Row 4 reports 2 and row 6 reports 7: the listener gets each action's id, not the row's
        // position.
        assertEquals(listOf(2, 7), picked)
    }

    @Test
    fun theRecoveryDialogShowsItsProgressAndCancels() {
        var cancelled = false
        // The lambda runs when the dialog is cancelled.
        val dialog = ChatRecoverDialog(screen) { cancelled = true }
        dialog.setDescription("已恢复 12 条")
        dialog.show()
        assertEquals("已恢复 12 条", dialog.findViewById<TextView>(R.id.tv_chat_recover_desc).text.toString())
        // Calling setDescription again after show replaces the visible text.
        dialog.setDescription("已恢复 30 条")
        assertEquals("已恢复 30 条", dialog.findViewById<TextView>(R.id.tv_chat_recover_desc).text.toString())
        dialog.findViewById<View>(R.id.tv_chat_recover_cancel).performClick()
        // Cancel both dismisses the dialog and calls the lambda.
        assertEquals(false to true, dialog.isShowing to cancelled)
    }

    @Test
    fun theMorePanelOffersTheQuickReportsAndHandsTheChoiceOn() {
        val panel = ChatMoreReportView(screen, Robolectric.buildAttributeSet().build())
        val chosen = mutableListOf<String?>()
        panel.setChatMoreReportClickListener(object : ChatMoreItemClickListener { override fun onMoreReportClick(bean: ChatMoreReportBean) { chosen.add(bean.content) } })
        val grid = panel.shown().findViewById<RecyclerView>(R.id.rv_report)
        assertEquals(4, grid.adapter!!.itemCount)
        grid.getChildAt(3).performClick()
        assertEquals(listOf("晚安"), chosen)
        // The first cell sits 16 dp in from the grid's left edge.
        assertEquals("the grid's edge", app.common.DensityUtils.dp2px(16), grid.getChildAt(0).left)
    }
}
