/*
 * Shows one person's dress items as child views on a background that is scaled to the screen
 * height. bindPerson picks the items from the person's coser_apply entries, sorts them by degree
 * and rebuilds one ClothItemView per item, with the item stored as the view's tag. onMeasure and
 * onLayout then read that tag to size and place each child. Both scale the item's background
 * coordinates by screen height divided by BG_HEIGHT, so bindPerson must run before children exist.
 */
package com.solnevik.icloser.view.dress

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.router.ActionRouter
import app.common.DensityUtils
import app.dress.view.BaseDressItemView
import app.dress.view.ClothItemView
import com.solnevik.icloser.bean.DressBean
import com.solnevik.icloser.bean.DressCoserApplyBean

class PersonView: ViewGroup {

    var personBean:DressBean? = null
    /**
     * Defaults only; bindPerson replaces both with the router's background size, and BG_HEIGHT is
     * the divisor in every scale computed here.
     */
    var BG_WIDTH:Int = 1486
    var BG_HEIGHT:Int = 926
    /**
     * Overwritten in onMeasure with the sizes from the measure specs.
     */
    var personWidth:Int = 122
    var personHeight:Int = 227
    var mItemList:MutableList<DressCoserApplyBean.ShowBean> = mutableListOf()
    var isDrawAll:Boolean = false

    constructor(context: Context?, drawAll:Boolean) : super(context) {
        this.isDrawAll = drawAll
    }

    constructor(context: Context?, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 依据dress信息，创建一个基本的衣服
     */
    private fun createItemView(dress: DressCoserApplyBean.ShowBean):BaseDressItemView{
        // personBean!! throws if bindPerson has not run yet. The tag is set before onDressBound
        // and is later cast back to ShowBean by measureChild and layoutChild.
        var itemView = ClothItemView(context, null)
        itemView.bindGoods(personBean!!)
        itemView.tag = dress
        itemView.onDressBound(dress)
        return itemView
    }

    /**
     * 根据bgSize 与dress上的大小与位置，计算出真实的宽高
     */
    private fun layoutChild(view: View?) {
        if (view == null)
            return
        // For example, with a screen height of 1080 and BG_HEIGHT 926, scale is about 1.166. An
        // item with pos_x 500 on a person with x 300 then gets left = 233.
        var scale = DensityUtils.getScreenHeight(context) * 1.0f / BG_HEIGHT
        var dress = view.tag as DressCoserApplyBean.ShowBean
        var left = ((dress.pos_x - (personBean?.x ?: 0f)) * scale).toInt()
        var top = ((dress.pos_y - (personBean?.y ?: 0f)) * scale).toInt()
        val viewWidth = (dress.width * scale).toInt()
        val viewHeight = (dress.height * scale).toInt()
        if (view !is BaseDressItemView) {
            view.layout(left, top, left + viewWidth, top + viewHeight)
        } else {
            // Padding extends the frame outward, so the padded content area covers exactly the
            // scaled item rectangle, matching the padded size set in measureChild.
            view.layout(
                left - view.leftPadding,
                top - view.topPadding,
                left + viewWidth + view.rightPadding,
                top + viewHeight + view.bottomPadding
            )
        }
    }


    fun measureChild(childView: View, ratio: Float) {
        val dress = childView.tag as DressCoserApplyBean.ShowBean
        val viewWidth = (dress.width * ratio).toInt()
        val viewHeight = (dress.height * ratio).toInt()
        var xPadding = 0
        var yPadding = 0
        if (childView is BaseDressItemView) {
            xPadding = childView.leftPadding + childView.rightPadding
            yPadding = childView.topPadding + childView.bottomPadding
        }
        // EXACTLY forces the child to the scaled item size plus its padding, whatever the child
        // requests.
        val w: Int = MeasureSpec.makeMeasureSpec(viewWidth + xPadding, MeasureSpec.EXACTLY)
        val h: Int = MeasureSpec.makeMeasureSpec(viewHeight + yPadding, MeasureSpec.EXACTLY)
        childView.measure(w, h)
    }

    /**
     * 销毁原有child，再重新建立
     */
    fun rebuildChildViews() {
        removeAllViews()
        mItemList.forEach {
            var itemView = createItemView(it)
            if (itemView.parent != null) {
                (itemView.parent as ViewGroup).removeView(itemView)
            }
            addView(itemView)
        }
    }
    fun bindPerson(personBean: DressBean){
        this.personBean = personBean
        BG_HEIGHT = ActionRouter.instance.backgroundHeight()
        BG_WIDTH = ActionRouter.instance.backgroundWidth()
        mItemList.clear()
        // Status 0 collects the rest lists and any other status collects the busy lists. A null
        // extra or a null coser_apply leaves the list empty, so no children are built.
        if (personBean.extra?.status == 0){
            // 获取空闲档期
            personBean.extra?.coser_apply?.forEach {
                if (!it.rest.isNullOrEmpty())
                    mItemList.addAll(it.rest!!)
            }
        }else{
            // 获取已经预约档期
            personBean.extra?.coser_apply?.forEach {
                if (!it.busy.isNullOrEmpty())
                    mItemList.addAll(it.busy!!)
            }
        }
        if (mItemList.size > 1) {
            // The sort fixes the order in which children are added, so items with a higher degree
            // are drawn over those with a lower one.
            mItemList.sortWith(compareBy { it.degree })
        }
        rebuildChildViews()
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        for (index in 0 until childCount) {
            val childV = getChildAt(index)
            layoutChild(childV)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var childCount = childCount
        // The integer division truncates before the float step. With 1080, 1486 and 926 this gives
        // 1733 / 1486 ≈ 1.16622, against 1.16631 in layoutChild. A BG_HEIGHT of 0 throws here.
        var bgScale = DensityUtils.getScreenHeight(context) * BG_WIDTH / BG_HEIGHT * 1.0f / BG_WIDTH
        personWidth = MeasureSpec.getSize(widthMeasureSpec)
        personHeight = MeasureSpec.getSize(heightMeasureSpec)
        for (index in 0 until childCount) {
            var childV = getChildAt(index)
            measureChild(childV, bgScale)
        }
        // The spec sizes are used as-is for every mode, so an UNSPECIFIED spec can give a size of
        // 0.
        setMeasuredDimension(personWidth, personHeight)
    }
}
