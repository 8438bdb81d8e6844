/*
 * Shows a dress item as a FIT_XY ImageView and binds click and long-click once inflation finishes.
 * For a bound DressBean in category 1, an image starting with "http" loads from the network; any
 * other name is resolved as a local drawable. Beans in other categories go through
 * loadSvgaOrImage. A click sends two tracking events and then hands the item's action to the
 * router.
 */
package app.dress.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import app.router.ActionRouter
import app.common.EventTracker
import app.common.load
import app.common.onClick
import com.solnevik.icloser.bean.DressBean
import java.util.HashMap

open class DressItemView(val ctx: Context, val atts: AttributeSet?) :
    DressItemView2(ctx, atts) {
    override fun onFinishInflate() {
        super.onFinishInflate()
        bindListeners()
    }


    override fun onDressBound(goodsBean: DressBean) {
        if (goodsBean.categoryId == 1) {
            val imgUrl = goodsBean.img
            // An empty or null image leaves whatever the view already shows.
            if (TextUtils.isEmpty(imgUrl)) {
                return
            }
            // 网络地址直接加载，否则按名称取本地资源
            if (imgUrl!!.startsWith("http")) {
                (itemView as ImageView).apply {
                    load(imgUrl)
                }
                return
            }
            val ivDress = itemView as ImageView
            val context: Context = ivDress.context
            val resId = getDrawableId(context, imgUrl)
            // Only positive resource ids are applied, and any error from setting the image is
            // ignored.
            if (resId > 0) {
                try {
                    val iv = itemView as ImageView?
                    iv!!.setImageResource(resId)
                } catch (exp: Exception) {
                }
            }
        } else {
            loadSvgaOrImage(itemView as ImageView, goodsBean.img)
        }
    }

    override fun createItemView(): View {
        val iv = ImageView(context, atts)
        iv.scaleType = ImageView.ScaleType.FIT_XY
        return iv
    }


    /**
     * 服饰商品点击上报
     */
    fun reportGoodsClick() {
        // Does nothing until an item has been bound, so no event is sent and no action is routed.
        if (null == dressItem) {
            return
        }
        EventTracker.onEvent("Home.Goods.CK", "goods", dressItem!!.name)
        EventTracker.onEvent("Home.DGoods.CK", "goods", dressItem!!.categoryId.toString())
        ActionRouter.instance.handleAction(context, dressItem!!.action)
    }

    fun bindListeners() {
        itemView.onClick {
            reportGoodsClick()
        }
        itemView.setOnLongClickListener {
            // The long-click goes to this container view's own long-click handling instead of the
            // ImageView's.
            performLongClick()
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
    open fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A HashMap returns null both for a missing key and for a stored null, so an id that
        // findViewById cannot find is looked up again on every call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
