package com.solnevik.icloser.view.flow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/** Its adapter's items side by side, wrapped into lines (at most maxLines shown). */
open class FlowListView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    /**
     * owner is set by setAdapter; before that, notifyDataChanged does nothing.
     */
    abstract class Adapter {
        internal var owner: FlowListView? = null
        abstract fun getCount(): Int
        abstract fun getView(parent: ViewGroup, position: Int): View
        fun notifyDataChanged() = owner?.refresh()
    }

    private var adapter: Adapter? = null
    protected var maxLines = Int.MAX_VALUE
    private val gap = (8 * resources.displayMetrics.density).toInt()

    fun setAdapter(adapter: Adapter) {
        this.adapter = adapter.also { it.owner = this }
        refresh()
    }

    /**
     * Every view is rebuilt from the adapter; none are reused.
     */
    fun refresh() {
        removeAllViews()
        adapter?.let { a -> for (i in 0 until a.getCount()) addView(a.getView(this, i)) }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var x = 0
        var line = 1
        var height = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 check lets an item wider than the line start its own line instead of
            // leaving an empty line before it.
            if (x > 0 && x + child.measuredWidth > width) {
                line++
                x = 0
                height += lineHeight + gap
                lineHeight = 0
            }
            // Items past maxLines are GONE, so they take no height here and onLayout skips them.
            child.visibility = if (line <= maxLines) View.VISIBLE else View.GONE
            if (line <= maxLines) lineHeight = maxOf(lineHeight, child.measuredHeight)
            x += child.measuredWidth + gap
        }
        // The total is each finished line plus a gap, then the last line's height.
        setMeasuredDimension(width, height + lineHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // This uses the same wrap rule and width as onMeasure, so the lines break at the same
            // items.
            if (x > 0 && x + child.measuredWidth > r - l) {
                x = 0
                y += lineHeight + gap
                lineHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + gap
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
    }
}
