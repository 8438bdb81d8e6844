package com.solnevik.icloser.view.main

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solnevik.icloser.R

/** A menu entry: its icon over its name (the layout's android:text). */
class MenuItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // android:text is read from the XML attributes, and the TypedArray is recycled right after
        // the read.
        val name = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run { getText(0).also { recycle() } }
        // A fixed 36 dp square icon, the same for every entry.
        addView(ImageView(context).apply { setImageResource(R.drawable.home_menu_icon) }, LayoutParams(dp(36), dp(36)))
        addView(TextView(context).apply {
            text = name
            setTextColor(context.getColor(R.color.text_dark))
        })
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
