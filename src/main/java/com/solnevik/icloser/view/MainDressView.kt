package com.solnevik.icloser.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The home scene: the couple's room with its items. */
class MainDressView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var drawAll = false

    /** While set, the whole scene is drawn at once (for a picture of the home). */
    fun setIsDrawAll(drawAll: Boolean) {
        this.drawAll = drawAll
    }
}
