package com.solnevik.icloser.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.solnevik.icloser.R

/** The couple's heat: a heart with the value beside it. */
class HeartNewView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER_VERTICAL
        // The heart sits at the start side: left in left-to-right layouts, right in right-to-left
        // ones.
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.txy_xin_img, 0, 0, 0)
    }

    fun setHeartValue(value: Int) {
        text = value.toString()
    }
}
