/*
 * Shows a list of sale items four per page, reusing SaleItemHolder views slot by slot. setDatas
 * replaces the list, while nextPage and previousPage move the page index; all three then call
 * refreshPage, which binds the page's items, adds their views and reports through listener which
 * arrows apply. The arrow listener must be set before any refresh, since refreshPage invokes it
 * with !!. onMeasure and onLayout size and place the children by the total item count, in one of
 * three shapes: a single centred item, a pair side by side, or a two-by-two grid.
 */
package com.solnevik.icloser.view.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.common.DensityUtils
import app.main.menu.SaleItemHolder
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

class ShopSaleView(ctx: Context, attr: AttributeSet?) : ViewGroup(ctx, attr) {
    /**
     * Zero-based page index; refreshPage clamps it into the valid range.
     */
    private var index: Int = 0
    var listener: ((showLeft: Boolean, showRight: Boolean) -> Unit)? = null
    var deleteListener: ((item: JSONObject) -> Unit)? = null

    /**
     * One holder per slot on a page, so the list grows to at most four.
     */
    private val holderList = arrayListOf<SaleItemHolder>()

    val datas = JSONArray()

    /**
     * Passed to each holder's bind.
     */
    var shopType: Int = 1

    fun setDatas(datas: JSONArray) {
        this.datas.clear()
        this.datas.addAll(datas)
        refreshPage()
    }

    fun setOnDeleteListener(deleteListener: ((item: JSONObject) -> Unit)?) {
        this.deleteListener = deleteListener
    }

    fun setArrowListener(listener: ((showLeft: Boolean, showRight: Boolean) -> Unit)?) {
        this.listener = listener
    }

    // Shows the current page of up to four items and reports which page arrows apply
    fun refreshPage() {
        removeAllViews()
        // Ceiling division: 9 items give 2 + 1 = 3 pages, and 8 give 2.
        val pageCount = datas.size / 4 + (if (datas.size % 4 == 0) 0 else 1)

        // For example, index 2 after the data shrinks to 5 items (2 pages) becomes 1, and empty
        // data gives 0. This also pulls a nextPage past the end back to the last page.
        if (index >= pageCount) {
            index = maxOf(pageCount - 1, 0)
        }

        // With 9 items, page 1 spans 4 until 8 and page 2 spans 8 until 9.
        val s = index * 4
        val e = ((index + 1) * 4).coerceAtMost(datas.size)
        for (d in s until e) {
            // Holders are indexed by slot within the page; a new one is created and appended on a
            // slot's first use.
            val holder = holderList.getOrElse(d - s) {
                holderList.add(SaleItemHolder(this))
                holderList[holderList.size - 1]
            }
            holder.bind(datas.getJSONObject(d), d, shopType)
            addView(holder.itemView)
        }

        // One page gives no arrows, the first page right only, the last page left only, and a
        // middle page both. For example, 9 items at index 1 give (true, true).
        if (datas.size <= 4) {
            listener!!.invoke(false, false)
        } else if (index == 0) {
            listener!!.invoke(false, true)
        } else if (index == pageCount - 1) {
            listener!!.invoke(true, false)
        } else {
            listener!!.invoke(true, true)
        }
    }

    fun nextPage() {
        // No upper bound here; refreshPage clamps the index.
        index += 1
        refreshPage()
    }

    fun previousPage() {
        if (index <= 0) {
            return
        }
        index -= 1
        refreshPage()
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The shape is chosen by the total item count, not the children on the page. So the last
        // page of 5 items places its one child in the grid's first cell.
        when (datas.size) {
            1 -> {
                layoutSingle(changed, l, t, r, b)
            }
            2 -> {
                layoutPair(changed, l, t, r, b)
            }
            else -> {
                layoutGrid(changed, l, t, r, b)
            }
        }

    }

    private fun layoutSingle(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount <= 0) return
        val child = getChildAt(0)

        val margin = (width - child.measuredWidth) / 2
        val top = (height - child.measuredHeight) / 2

        child.layout(margin, top, margin + child.measuredWidth, top + child.measuredHeight)
    }

    private fun layoutGrid(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)

            val row = i / 2
            val col = i % 2

            // Two columns and two rows with a 16dp gap, centred. With the 202dp view and 93dp
            // children, margin = (202 - 186 - 16) / 2 = 0dp, and top is also 0.
            val margin = (width - child.measuredWidth * 2 - DensityUtils.dp2px(context, 16f)) / 2
            val top = (height - child.measuredHeight * 2 - DensityUtils.dp2px(context, 16f)) / 2

            val left = margin + child.measuredWidth * col + col * DensityUtils.dp2px(context, 16f)
            val top_ = top + child.measuredHeight * row + row * DensityUtils.dp2px(context, 16f)

            child.layout(left, top_, left + child.measuredWidth, top_ + child.measuredHeight)
        }
    }

    private fun layoutPair(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount < 2) return
        //获取两边的margin
        val v1 = getChildAt(0)
        // With a 10dp gap, the 230dp view and 110dp children give margin = (230 - 220 - 10) / 2 =
        // 0dp.
        val margin = (width - v1.measuredWidth * 2 - DensityUtils.dp2px(context, 10f)) / 2
        val top = (height - v1.measuredHeight) / 2

        v1.layout(margin, top, margin + v1.measuredWidth, top + v1.measuredHeight)

        val v2 = getChildAt(1)
        // The second child starts after one child width plus the gap; both children are measured
        // to the same square size.
        v2.layout(margin + v2.measuredWidth + DensityUtils.dp2px(context, 10f), top, margin + v2.measuredWidth + DensityUtils.dp2px(context, 10f) + v2.measuredWidth, top + v1.measuredHeight)
    }

    private fun measureChildExactly(view: View?, w: Int, h: Int) {
        if (view == null) return
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Every child is a square whose side is 140dp for one item, 110dp for two and 93dp
        // otherwise.
        val size = when (datas.size) {
            2 -> {
                DensityUtils.dp2px(context, 110f)
            }
            1 -> {
                DensityUtils.dp2px(context, 140f)
            }
            else -> {
                DensityUtils.dp2px(context, 93f)
            }
        }
        for (i in 0 until childCount) {
            measureChildExactly(getChildAt(i), size, size)
        }

        // The view's own size ignores the parent's specs: 202dp square, widened to 230 for a pair.
        var w = DensityUtils.dp2px(context, 202f)

        if(datas.size == 2){
            w = DensityUtils.dp2px(230)
        }
        setMeasuredDimension(w, DensityUtils.dp2px(context, 202f))
    }

}
