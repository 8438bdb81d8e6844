package com.solnevik.icloser.diary

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.common.loadImage
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import core.base.common.ui.adapter.LeadPagerAdapter

/** A diary entry's pictures, one a page, from the one tapped; a tap closes it. */
class PicPreviewActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_pic_preview

    override fun initView() {
        // No urls gives no pages. Each image closes the screen when tapped.
        val pages = intent.getStringArrayListExtra(EXTRA_URLS).orEmpty().map { url ->
            ImageView(this).apply {
                loadImage(url)
                setOnClickListener { finish() }
            }
        }
        findViewById<ViewPager>(R.id.vp_pic_preview).let {
            it.adapter = LeadPagerAdapter(pages)
            // ViewPager keeps the page within range, so an index past the end shows the last page.
            it.currentItem = intent.getIntExtra(EXTRA_INDEX, 0)
        }
    }

    override fun initData() {
    }

    companion object {
        const val EXTRA_URLS = "urls"
        const val EXTRA_INDEX = "index"

        fun start(activity: Activity, urls: ArrayList<String>, index: Int, view: View) {
            activity.startActivity(Intent(activity, PicPreviewActivity::class.java).putStringArrayListExtra(EXTRA_URLS, urls).putExtra(EXTRA_INDEX, index))
        }
    }
}
