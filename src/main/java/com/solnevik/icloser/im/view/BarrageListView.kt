package com.solnevik.icloser.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.im.handler.ImHandleHelper

/** The ready-made barrage lines (the server's, as last fetched) to pick one from. */
class BarrageListView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    interface OnBarrageSelectListener {
        fun onBarrageSelect(barrageText: String)
    }

    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var listener: OnBarrageSelectListener? = null

    init {
        addView(list)
    }

    fun setOnBarrageSelectListener(listener: OnBarrageSelectListener) {
        this.listener = listener
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The lines are rebuilt each time this view turns visible, so they show the cache as it is
        // then. A parent turning visible does not rebuild them.
        if (changedView == this && visibility == View.VISIBLE) showLines()
    }

    private fun showLines() {
        list.removeAllViews()
        ImHandleHelper.getInstance.getCachedBarrageDefaults().forEach { bean ->
            val text = bean.content ?: return@forEach
            list.addView(TextView(context).apply {
                this.text = text
                setPadding(24, 24, 24, 24)
                // The listener gets the text captured when the row was built.
                setOnClickListener { listener?.onBarrageSelect(text) }
            })
        }
    }
}
