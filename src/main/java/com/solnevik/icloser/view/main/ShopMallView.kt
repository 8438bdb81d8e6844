/*
 * A full-screen shop panel where the user picks one of two shops, picks a kind of goods from a
 * horizontal list, pages through that kind's goods and checks out the cart. Data comes from
 * ShopDataHelper: each time its live data emits, showShop filters the data array down to the
 * current shop's kinds, and showKind flattens the chosen kind's items into the ShopSaleView. The
 * fields shopType, kinds and kind are shared between these methods and the kind adapter, which
 * reads kinds and kind while binding. The context must be a FragmentActivity, because it is cast
 * to one to observe the live data.
 */
package com.solnevik.icloser.view.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.menu.ShopCartManager
import app.main.menu.ShopDataHelper
import app.main.menu.ShopSaleDialog
import app.main.menu.ShopTitleViewHolder
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import app.common.StatusBarHelper
import app.common.UserSession
import app.common.ViewUtils
import com.solnevik.icloser.R

class ShopMallView(val ctx: Context, val attributeSet: AttributeSet) : FrameLayout(ctx, attributeSet) {
    /**
     * Starts at 1, so the first emission shows shop 1 without clearing the cart, since the type
     * has not changed.
     */
    private var shopType = 1
    private var kinds = listOf<JSONObject>()
    /**
     * Index into kinds of the highlighted kind; kept across data refreshes of the same shop and
     * reset to 0 when the shop changes.
     */
    private var kind = 0

    private val kindAdapter = object : RecyclerView.Adapter<ShopTitleViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ShopTitleViewHolder(parent)

        override fun onBindViewHolder(holder: ShopTitleViewHolder, position: Int) {
            holder.bind(kinds[position], position == kind)
            // The position is read at click time. If the holder is no longer bound it is -1, and
            // getOrNull in showKind then yields an empty goods list.
            holder.itemView.setOnClickListener { showKind(holder.bindingAdapterPosition) }
        }

        override fun getItemCount() = kinds.size
    }

    init {
        View.inflate(ctx, R.layout.layout_shop_mall, this)
        // A clickable root consumes touches, so they don't reach the views behind the panel.
        isClickable = true
        isFocusable = true

        val bean = UserSession.getMainBean()

        // The dress shop stays visible when there is no main bean.
        if (bean != null && bean.isSameSex()) {
            ViewUtils.hide(findViewById<MenuItemView>(R.id.item_dress_shop))
        }

        ViewUtils.onClick(findViewById<ImageView>(R.id.iv_close)) {
            StatusBarHelper.getInstance().dismiss(this)
        }

        ViewUtils.onClick(findViewById<FrameLayout>(R.id.layout_root)) {
            StatusBarHelper.getInstance().dismiss(this)
        }

        // The chosen shop's kinds of goods, and the goods of the chosen kind page by page.
        val goods = findViewById<ShopSaleView>(R.id.shop_goods)
        // The arrows' enabled states follow what ShopSaleView reports after each page refresh.
        goods.setArrowListener { showLeft, showRight ->
            findViewById<View>(R.id.iv_shop_left).isEnabled = showLeft
            findViewById<View>(R.id.iv_shop_right).isEnabled = showRight
        }
        ViewUtils.onClick(findViewById(R.id.iv_shop_left)) { goods.previousPage() }
        ViewUtils.onClick(findViewById(R.id.iv_shop_right)) { goods.nextPage() }
        ViewUtils.onClick(findViewById<MenuItemView>(R.id.item_furniture_shop)) { showShop(1) }
        ViewUtils.onClick(findViewById<MenuItemView>(R.id.item_dress_shop)) { showShop(2) }
        ViewUtils.onClick(findViewById(R.id.tv_checkout)) {
            // On payment the cart is cleared and the panel closes. If the dialog reports not paid,
            // the cart and panel are left as they were.
            ShopSaleDialog(ctx, shopType, ShopCartManager.getInstance().getCart()) { paid ->
                if (!paid) return@ShopSaleDialog
                ShopCartManager.getInstance().clearCart()
                StatusBarHelper.getInstance().dismiss(this)
            }.show()
        }
        findViewById<RecyclerView>(R.id.rv_shop_title).layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_shop_title).adapter = kindAdapter
        // Each emission re-shows the current shop, keeping the chosen kind if it is still in
        // range.
        ShopDataHelper.instance.shopLiveData.observe(ctx as FragmentActivity) { showShop(shopType) }
        // Starts loading; the results arrive through the observer registered above.
        ShopDataHelper.instance.refresh()
    }

    /** The furniture (1) or the dress-up (2) shop; the cart holds one shop's goods. */
    private fun showShop(type: Int) {
        // Clears the cart so it never mixes goods of both shops, and goes back to the first kind.
        if (type != shopType) {
            ShopCartManager.getInstance().clearCart()
            kind = 0
        }
        shopType = type
        // Every entry of dataArray must be a JSONObject; only entries whose shopType equals type
        // are kept.
        kinds = ShopDataHelper.instance.dataArray.map { it as JSONObject }.filter { it.getIntValue("shopType") == type }
        // For example, kind 3 with only two kinds falls back to 0.
        showKind(if (kind < kinds.size) kind else 0)
    }

    private fun showKind(index: Int) {
        kind = index
        kindAdapter.notifyDataSetChanged()
        val goods = findViewById<ShopSaleView>(R.id.shop_goods)
        goods.shopType = shopType
        // Items of type 0 are added directly, and any other type is treated as a group whose own
        // items are added inline. For example, [a(type 0), g(type 1, items [b, c])] becomes [a, b,
        // c]. An out-of-range index gives an empty list.
        goods.setDatas(JSONArray().apply {
            kinds.getOrNull(index)?.getJSONArray("items")?.forEach { item ->
                item as JSONObject
                if (item.getIntValue("type") == 0) add(item) else addAll(item.getJSONArray("items").orEmpty())
            }
        })
    }
}
