package com.solnevik.icloser.view.main

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.common.H5JumpManager
import com.solnevik.icloser.R

/** The home's menu: each item of its first row opens the app link in its tag. */
class MainMenuView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the direct children of menu_first get a click.
        val row = findViewById<LinearLayout>(R.id.menu_first)
        for (i in 0 until row.childCount) {
            val item = row.getChildAt(i)
            // The tag is read at click time, and each item's tag must be a String link.
            item.setOnClickListener { H5JumpManager.openH5Url(context, item.tag as String) }
        }
    }
}
