package core.base.common.popup

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.solnevik.icloser.R
import core.base.common.ui.adapter.LeadPagerAdapter

/** The pairing guide's pictures over the whole screen, from the one tapped; a tap closes it. */
class ImageBrowsePopup(context: Context, private val position: Int) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // There are three pages, so position must be 0, 1 or 2.
        val pages = intArrayOf(R.drawable.shape_vp_first_img, R.drawable.shape_vp_second_img, R.drawable.shape_vp_last_img).map { id ->
            ImageView(context).apply {
                setImageResource(id)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setOnClickListener { dismiss() }
            }
        }
        setContentView(ViewPager(context).apply {
            // The id lets the pager save and restore its page.
            id = R.id.vp_browse
            adapter = LeadPagerAdapter(pages)
            // This is set after the adapter; without an adapter ViewPager ignores it. An
            // out-of-range value is clamped to the pages.
            currentItem = position
        })
    }
}
