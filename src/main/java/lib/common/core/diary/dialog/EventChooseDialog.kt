package lib.common.core.diary.dialog

import android.content.Context
import android.os.Bundle
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.common.DensityUtils
import app.common.UserSession
import app.ui.adapter2.MoodSharedLists
import app.ui.adapter2.ReasonAdapter
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import core.base.common.ui.adapter.LeadPagerAdapter
import kotlin.math.ceil

/** What a diary entry is about: the reasons, eight a page, at most three chosen. */
class EventChooseDialog(
    context: Context,
    private val selected: ArrayList<Int>,
    private val title: String,
    private val onChosen: (List<Int>) -> Unit
) : TransparentStatusDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_mood)
        findViewById<TextView>(R.id.tv_choose_mood_dialog_title).text = title
        // The pages work on this copy. The caller's selected list is only read here and is never
        // modified.
        val ids = ArrayList(selected)
        // MoodSharedLists is shared state. It is emptied and refilled on each create, so it holds
        // only the latest dialog's pages.
        MoodSharedLists.reasonList.clear()
        MoodSharedLists.adapterList.clear()
        MoodSharedLists.viewPagerGridList.clear()
        MoodSharedLists.dollList.clear()
        UserSession.getReasonList().forEach { it.isSelect = it.id in ids; MoodSharedLists.reasonList.add(it) }
        // One page per eight reasons, rounded up: 17 reasons give 3 pages. No reasons give no
        // pages and an empty pager.
        for (page in 0 until ceil(MoodSharedLists.reasonList.size / 8.0).toInt()) {
            val adapter = ReasonAdapter(context, MoodSharedLists.reasonList, page, ids)
            MoodSharedLists.adapterList.add(adapter)
            MoodSharedLists.viewPagerGridList.add((layoutInflater.inflate(R.layout.layout_gridview, null) as GridView).also { it.adapter = adapter })
            MoodSharedLists.dollList.add(ImageView(context).apply {
                setImageResource(if (page == 0) R.drawable.item_select_dolls else R.drawable.item_unselect_dolls)
                // The dot is 16 by 16 in raw pixels, while its margins are 4 dp.
                this@EventChooseDialog.findViewById<LinearLayout>(R.id.ll_choose_mood_dialog_dots).addView(this, LinearLayout.LayoutParams(16, 16).apply { setMargins(DensityUtils.dp2px(4), 0, DensityUtils.dp2px(4), 0) })
            })
        }
        findViewById<ViewPager>(R.id.vp_choose_mood_dialog).adapter = LeadPagerAdapter(MoodSharedLists.viewPagerGridList)
        findViewById<ImageView>(R.id.tv_choose_mood_dialog_confirm).setOnClickListener {
            onChosen(ids)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_choose_mood_dialog_cancel).setOnClickListener { dismiss() }
    }
}
