package com.solnevik.icloser.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.solnevik.icloser.R
import kotlin.math.roundToInt

/** The couple's heat as a heart and a percentage. */
class HeartView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.txy_xin_img, 0, 0, 0)
    }

    fun setLeaveValue(percent: Float) {
        // percent is a fraction: 0.456 shows "46%".
        text = "${(percent * 100).roundToInt()}%"
    }
}
