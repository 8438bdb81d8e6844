/*
 * A non-cancelable dialog lists the items in datas, totals their price values against the user's
 * gold and offers pay, delete or cancel. When type is 1 it buys furniture; any other value buys
 * dressup items. datas is shared, mutable state: deleting an item removes it, refreshPrice
 * recomputes the total, and payment sends whatever is left. Every way of closing goes through
 * dismiss, which passes isPay to resultCallback, so the caller gets true only after a successful
 * purchase.
 */
package app.main.menu

import app.common.UserSession
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.dialog.TransparentStatusDialog
import app.common.EventTracker
import app.common.SettingsUtils
import app.common.ToastUtil
import app.bulletin.LoadingDialog
import app.router.ActionRouter
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.R
import com.solnevik.icloser.view.main.ShopSaleView

class ShopSaleDialog(
    val ctx: Context,
    val type: Int = 1,
    val datas: JSONArray,
    val ids: JSONArray? = null,
    val resultCallback: (Boolean) -> Unit,
) : TransparentStatusDialog(ctx, cancelable = false) {


    /**
     * Replaced on each showLoading call, so dismissLoading only closes the most recent one.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Read by dismiss. It stays false unless a buy call reports success.
     */
    var isPay = false

    /**
     * Sums the price values of datas and compares the sum with the user's gold, where a missing
     * session counts as 0. For example, prices 30 and 50 give 80; with 60 gold the pay button
     * hides and the tip asks for 20 more. This must run after setContentView because it looks up
     * views.
     */
    fun refreshPrice() {
        var coinCount = 0;
        datas.forEach {
            coinCount += (it as JSONObject).getIntValue("price")
        }
        findViewById<TextView>(R.id.coin_count).text = "${coinCount}"
        val gold = UserSession.getMainBean()?.gold ?: 0
        // Equal gold counts as enough, so pay is offered when gold exactly matches the total.
        if (gold >= coinCount) {
            findViewById<TextView>(R.id.coin_tips).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.cancel).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.cancel1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.pay).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cancel).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.cancel1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.pay).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.coin_tips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.coin_tips).text = "还差${coinCount - gold}金币，快和另一半去赚金币吧"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_sale_dialog_layout1)
        // With nothing to buy the dialog closes at once (once it is showing), which still fires
        // resultCallback with false.
        if (datas.isEmpty()) {
            window?.decorView?.post { dismiss() }
            return
        }
        // Type 1 uses the furniture event names and title. Any other value uses the dressup ones,
        // and the same split is repeated in every handler below.
        if (type == 1) {
            EventTracker.onEvent("HomeMall.PayPopup.IM")
            findViewById<TextView>(R.id.tv_title_consume).text = "心动家具城"
        } else {
            EventTracker.onEvent("DressupMall.ConsumptionList.IM")
            findViewById<TextView>(R.id.tv_title_consume).text = "心动装扮城"
        }
        refreshPrice()
        val shopView = findViewById<ShopSaleView>((R.id.shop_view))
        shopView.setArrowListener { showLeft, showRight ->
            findViewById<ImageView>(R.id.left_button).isEnabled = showLeft
            findViewById<ImageView>(R.id.right_button).isEnabled = showRight
        }
        // Removes the item from datas before recomputing the total, then tells the router.
        // Deleting the last item closes the dialog as unpaid.
        shopView.setOnDeleteListener {
            datas.remove(it)
            refreshPrice()
            if (type == 1) {
                EventTracker.onEvent("HomeMall.PayPopup.CK", "pt", "删除")
                ActionRouter.instance.removeFurniture(it)
            } else {
                EventTracker.onEvent("DressupMall.ConsumptionList.Button.CK", "pt", "删除")
                ActionRouter.instance.removeDressup(it, it.getBooleanValue("is_self"))
            }
            if (datas.size == 0) {
                dismiss()
            }
        }
        // Paging arrows appear only for more than four items. This is decided once, when the
        // dialog is created.
        if (datas.size <= 4) {
            findViewById<ImageView>(R.id.left_button).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.right_button).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.left_button).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.right_button).visibility = View.VISIBLE
        }
        shopView.shopType = type
        shopView.setDatas(datas)
        // A tap on the root closes the dialog, which the callback reports as not paid.
        findViewById<ConstraintLayout>(R.id.root).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.left_button).setOnClickListener {
            findViewById<ShopSaleView>(R.id.shop_view).previousPage()
        }
        findViewById<ImageView>(R.id.right_button).setOnClickListener {
            findViewById<ShopSaleView>(R.id.shop_view).nextPage()
        }
        findViewById<ImageView>(R.id.pay).setOnClickListener {
            if (type == 1) {
                payHome()
            } else {
                payDressup()
            }
        }
        findViewById<ImageView>(R.id.cancel).setOnClickListener {
            if (type == 1) {
                EventTracker.onEvent("HomeMall.PayPopup.CK", "pt", "取消")
            } else {
                EventTracker.onEvent("DressupMall.ConsumptionList.Button.CK", "pt", "取消")
            }
            dismiss()
        }
        findViewById<ImageView>(R.id.cancel1).setOnClickListener {
            if (type == 1) {
                EventTracker.onEvent("HomeMall.PayPopup.CK", "pt", "取消")
            } else {
                EventTracker.onEvent("DressupMall.ConsumptionList.Button.CK", "pt", "取消")
            }
            dismiss()
        }
    }

    /**
     * Buys every remaining item in datas with the address id from the cart manager. Both success
     * and failure close the dialog, and success first refreshes the router, settings and shop
     * data.
     */
    private fun payHome(tryOut: Int = 0) {
        showLoading()
        EventTracker.onEvent("HomeMall.PayPopup.CK", "pt", "立即支付")
        // This local type comes from the cart manager and hides the dialog's own type inside this
        // method.
        val type = ShopCartManager.getInstance().getTypes()
        val addressId = ShopCartManager.getInstance().getAddressId(type)
        ActionRouter.instance.buyFurniture(datas, addressId) { success, msg ->
            dismissLoading()
            if (success) {
                isPay = true
                ActionRouter.instance.update()
                ActionRouter.instance.refresh()
                SettingsUtils.sync(ctx)
                ShopDataHelper.instance.refresh()
                ToastUtil.show(msg)
                EventTracker.onEvent("HomeMall.PayResult.IM")
                dismiss()
            } else {
                isPay = false
                ToastUtil.show("支付失败，请重新支付")
                dismiss()
            }
        }
    }

    /**
     * Builds the order from item ids plus the optional extra ids. On success it clears the cart,
     * and either outcome shows the server message and closes.
     */
    private fun payDressup(tryOut: Int = 0) {
        showLoading()
        EventTracker.onEvent("DressupMall.ConsumptionList.Button.CK", "pt", "立即支付")
        // the order is sent as item ids, followed by any extra ids
        val goodsIds = JSONArray()
        datas.forEach {
            goodsIds.add((it as JSONObject).getIntValue("id"))
        }
        ids?.let {
            if (it.isNotEmpty()) {
                goodsIds.addAll(it)
            }
        }
        val type = ShopCartManager.getInstance().getTypes()
        val addressId = ShopCartManager.getInstance().getAddressId(type)
        // The callback runs dismissLoading first, so the spinner is gone before the toast and the
        // close.
        ActionRouter.instance.buyDressup(goodsIds, addressId) { success, msg ->
            dismissLoading()
            if (success) {
                isPay = true
                ShopCartManager.getInstance().clearCart()
                ToastUtil.show(msg)
                dismiss()
            } else {
                isPay = false
                ToastUtil.show(msg)
                dismiss()
            }
        }
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    fun showLoading() {
        loadingDialog = LoadingDialog(context)
        // Shown against the dialog's own context, not ctx.
        loadingDialog!!.show()
    }

    override fun show() {
        super.show()
    }

    /**
     * The callback runs after the dialog is closed on every path, including an empty datas list
     * and a failed payment.
     */
    override fun dismiss() {
        super.dismiss()
        resultCallback(isPay)
    }
}
