/*
 * Shows a full-screen dialog where the user picks one mood from the session's mood list, paged
 * eight to a grid inside a ViewPager with one indicator dot per page. onCreate refills the shared
 * lists in MoodPickerState, marks the mood whose id matches `id` as selected, then builds
 * adapters, grid pages and dots in that order, since each step reads the list the step before
 * filled. Confirm passes a selected mood's id to chooseId and dismisses. Cancel and background
 * taps just dismiss. Page changes redraw the dots by index, relying on dollList and
 * viewPagerGridList having equal length.
 */
package app.ui.adapter2

import app.common.UserSession
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import core.base.common.ui.adapter.LeadPagerAdapter
import app.common.DateUtils
import app.common.DensityUtils
import app.common.ToastUtil
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import kotlin.math.ceil

class MoodPickerDialog(
    context: Context,
    private val id: Int,
    private val mData: Long,
    private val chooseId: (moodId: Int) -> Unit
) : TransparentStatusDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_mood)
        // The lists live in a singleton that outlives the dialog, so clearing first keeps a second
        // opening from appending duplicate moods and pages.
        MoodPickerState.moodList.clear()
        MoodPickerState.viewPagerGridList.clear()
        MoodPickerState.moodList.addAll(UserSession.getMoodList())

        // Title
        if (DateUtils.isSameDay(mData, System.currentTimeMillis())) {
            // The title depends only on whether mData falls on the same day as now, as judged by
            // DateUtils.isSameDay.
            findViewById<TextView>(R.id.tv_choose_mood_dialog_title).text = "这一刻的心情感觉..."
        } else {
            findViewById<TextView>(R.id.tv_choose_mood_dialog_title).text = "那一刻的心情感觉..."
        }

        // This runs before setupPager, which hands moodList, with its selected flag already set,
        // to the adapters.
        selectMood(id)
        setupPager(context)

        findViewById<ImageView>(R.id.tv_choose_mood_dialog_confirm).setOnClickListener {
            // With an empty list a toast is shown, and the dialog neither calls back nor closes.
            if (MoodPickerState.moodList.size <= 0) {
                ToastUtil.show("必须要原则一个心情哦~")
                return@setOnClickListener
            }
            // Every mood with isSelect set triggers chooseId. If none is set, the click does
            // nothing.
            for (i in 0 until MoodPickerState.moodList.size) {
                if (MoodPickerState.moodList[i].isSelect) {
                    chooseId(MoodPickerState.moodList[i].id)
                    dismiss()
                }
            }
        }

        findViewById<TextView>(R.id.tv_choose_mood_dialog_cancel).setOnClickListener {
            dismiss()
        }

        val viewPager: ViewPager = findViewById(R.id.vp_choose_mood_dialog)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {}

            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onPageSelected(position: Int) {
                // The bound is the page count. dollList matches it because buildDots makes one dot
                // per grid page.
                for (i in 0 until MoodPickerState.viewPagerGridList.size) {
                    if (i == position) {
                        MoodPickerState.dollList[i].setImageDrawable(
                            context.resources.getDrawable(R.drawable.item_select_dolls, null)
                        )
                    } else {
                        MoodPickerState.dollList[i].setImageDrawable(
                            context.resources.getDrawable(R.drawable.item_unselect_dolls, null)
                        )
                    }
                }
            }
        })
        findViewById<ConstraintLayout>(R.id.cl_bg).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Only the first mood with a matching id is flagged. An unknown id leaves nothing selected.
     */
    private fun selectMood(moodId: Int) {
        for (i in 0 until MoodPickerState.moodList.size) {
            if (MoodPickerState.moodList[i].id == moodId) {
                MoodPickerState.moodList[i].isSelect = true
                break
            }
        }
    }

    private fun setupPager(context: Context) {
        // With an empty list, no pages, dots or pager adapter are created.
        if (MoodPickerState.moodList.isNotEmpty()) {
            MoodPickerState.adapterList.clear()
            // 8 moods per grid page
            val pageCount = ceil(MoodPickerState.moodList.size * 1.0 / 8).toInt()
            for (i in 0 until pageCount) {
                // Each adapter receives the whole list, its own page index i and the shared
                // adapter list.
                val adapter = MoodAdapter(context, MoodPickerState.moodList, i, MoodPickerState.adapterList)
                MoodPickerState.adapterList.add(adapter)
            }
            // Grid pages are built only after all adapters exist, because addGridPage reads
            // adapterList[i].
            for (i in 0 until pageCount) {
                addGridPage(i)
            }
            findViewById<ViewPager>(R.id.vp_choose_mood_dialog).adapter = LeadPagerAdapter(MoodPickerState.viewPagerGridList)
            buildDots()
        }
    }

    @Synchronized
    private fun addGridPage(i: Int) {
        // The grid is inflated unattached, so the pager adapter can add it later.
        val grid = layoutInflater.inflate(
            R.layout.layout_gridview, findViewById<ViewPager>(R.id.vp_mood), false
        ) as GridView
        grid.adapter = MoodPickerState.adapterList[i]
        MoodPickerState.viewPagerGridList.add(grid)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun buildDots() {
        // The dots are rebuilt from scratch. Dot 0 starts selected to match the pager's initial
        // page.
        MoodPickerState.dollList.clear()
        findViewById<LinearLayout>(R.id.ll_choose_mood_dialog_dots).removeAllViews()
        for (i in 0 until MoodPickerState.viewPagerGridList.size) {
            val image = ImageView(context)
            val drawable = if (i == 0) {
                context.resources.getDrawable(R.drawable.item_select_dolls, null)
            } else {
                context.resources.getDrawable(R.drawable.item_unselect_dolls, null)
            }
            image.setImageDrawable(drawable)
            // The size is 16×16 raw pixels, while the side margins are 4dp converted through
            // DensityUtils.
            val lp = LinearLayout.LayoutParams(16, 16)
            lp.setMargins(DensityUtils.dp2px(4), 0, DensityUtils.dp2px(4), 0)
            image.layoutParams = lp
            findViewById<LinearLayout>(R.id.ll_choose_mood_dialog_dots).addView(image)
            MoodPickerState.dollList.add(image)
        }
    }

    override fun onStart() {
        super.onStart()
        // The window's attributes are set to full width and height, bottom gravity and 0.6 dim.
        // Nothing happens when the window is null.
        window?.let {
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            params.dimAmount = 0.6f
            setCancelable(true)
        }
    }
}
