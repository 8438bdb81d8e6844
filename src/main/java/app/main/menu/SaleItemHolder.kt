package app.main.menu

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.ToastUtil
import app.common.load
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.R
import com.solnevik.icloser.view.main.ShopSaleView

/**
 * One goods of a ShopSaleView page: its picture, name and price, or that it is owned. In the
 * checkout (a view with a delete listener) it can be taken out; in the shop a tap puts it in the
 * cart or takes it out.
 */
class SaleItemHolder(private val parent: ShopSaleView) {
    val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_shop_sale, parent, false)

    fun bind(item: JSONObject, position: Int, shopType: Int) {
        val context = itemView.context
        val img = item.getString("img").orEmpty()
        itemView.findViewById<ImageView>(R.id.iv_sale_img).load(
            if (img.startsWith("http")) img else context.resources.getIdentifier(img, "drawable", context.packageName), R.drawable.pet_goods_placeholder
        )
        itemView.findViewById<TextView>(R.id.tv_sale_name).text = item.getString("name")
        val owned = ShopDataHelper.instance.isOwned(item)
        itemView.findViewById<TextView>(R.id.tv_sale_price).text =
            if (owned) context.getString(R.string.shop_owned) else context.getString(R.string.pet_store_price, item.getString("price"))
        val delete = itemView.findViewById<View>(R.id.iv_sale_delete)
        // A delete listener marks the checkout: only there is the delete button shown.
        delete.visibility = if (parent.deleteListener != null) View.VISIBLE else View.GONE
        delete.setOnClickListener {
            // The page's list loses the item before the listener runs, and the page is redrawn
            // after.
            parent.datas.remove(item)
            parent.deleteListener?.invoke(item)
            parent.refreshPage()
        }
        // Selection shows cart membership only in the shop; in the checkout it is always off.
        itemView.isSelected = parent.deleteListener == null && ShopCartManager.getInstance().contains(item)
        itemView.setOnClickListener {
            if (parent.deleteListener != null) return@setOnClickListener
            // Owned goods never enter the cart; a toast says they are owned.
            if (owned) return@setOnClickListener ToastUtil.show(context.getString(R.string.shop_owned))
            ShopCartManager.getInstance().toggle(item)
            // Membership is read back from the cart instead of flipped, so the view always matches
            // the cart.
            itemView.isSelected = ShopCartManager.getInstance().contains(item)
        }
    }
}
