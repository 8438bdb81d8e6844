package app.main

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bulletin.VipChargeSuccessDialog
import app.common.UserSession
import app.http.api.ServiceManager
import app.main.menu.ShopSaleDialog
import app.router.ActionRouter
import closer.server.TestServer
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.GoldChargeActivity
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.view.main.ShopMallView
import com.solnevik.icloser.view.main.ShopSaleView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    /**
     * Gold is written to both the server record and the local session, so screens that read the
     * session and requests that hit the server start out agreeing.
     */
    private fun signIn(device: String, gold: Int): String {
        val me = TestServer.signIn(device).userId!!
        TestServer.server!!.user(me).put("gold", gold)
        UserSession.setGold(gold)
        return me
    }

    /** The home with its shop panel open, once the shop's goods show. */
    private fun shop(): Pair<MainActivity, ShopMallView> {
        // Clearing the dress list makes the wait below hold only after this activity has fetched
        // its own list, not one left over from an earlier test.
        ActionRouter.instance.setDressList(null)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.awaitMain { UserSession.getMainBean()?.gold != null && ActionRouter.instance.getDressList() != null }
        home.findViewById<View>(R.id.iv_shop).performClick()
        val panel = home.findViewById<View>(R.id.layout_root).parent as ShopMallView
        // Five goods in all: four fill the first page and one goes on the second, as the first
        // test checks.
        TestServer.awaitMain { panel.findViewById<ShopSaleView>(R.id.shop_goods).datas.size == 5 }
        return home to panel
    }

    /**
     * Only laid-out children are read, so this gives the current page, not every good in datas.
     */
    private fun ShopSaleView.texts() = (0 until childCount).map { i ->
        getChildAt(i).let { it.findViewById<TextView>(R.id.tv_sale_name).text.toString() + " " + it.findViewById<TextView>(R.id.tv_sale_price).text }
    }

    @Test
    fun theShopListsEachShopsGoodsByKindPageByPage() {
        signIn("shop-list", gold = 100)
        // Buying this item first makes it read as owned in place of its price on the list below.
        runBlocking { ServiceManager.api.buyFurniture("[102]", 0) }
        val (_, panel) = shop()
        val goods = panel.findViewById<ShopSaleView>(R.id.shop_goods)
        assertEquals(listOf("沙发 100金币", "茶几 已拥有", "窗户 80金币", "地毯 40金币"), goods.texts())
        // On the first page there is nothing to go back to, so the left arrow is disabled.
        assertFalse(panel.findViewById<View>(R.id.iv_shop_left).isEnabled)
        panel.findViewById<View>(R.id.iv_shop_right).performClick()
        assertEquals(listOf("留声机 120金币"), goods.texts())
        assertTrue(panel.findViewById<View>(R.id.iv_shop_left).isEnabled)
        panel.findViewById<View>(R.id.item_dress_shop).performClick()
        val kinds = panel.findViewById<RecyclerView>(R.id.rv_shop_title)
        assertEquals(1, kinds.adapter!!.itemCount)
        assertEquals(listOf("卫衣 80金币", "帽子 30金币"), goods.texts())
    }

    @Test
    fun checkoutBuysTheChosenGoodsWithCoinsAndRefusesTooFew() {
        val me = signIn("shop-buy", gold = 150)
        val (home, panel) = shop()
        panel.findViewById<View>(R.id.tv_checkout).performClick()
        // Idle the looper so the empty checkout's dismiss has run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("an empty checkout closes", ShadowDialog.getLatestDialog().isShowing)
        val goods = panel.findViewById<ShopSaleView>(R.id.shop_goods)
        goods.getChildAt(0).performClick()
        assertTrue(goods.getChildAt(0).isSelected)
        panel.findViewById<View>(R.id.tv_checkout).performClick()
        val checkout = ShadowDialog.getLatestDialog() as ShopSaleDialog
        // The first good costs 100, so 150 - 100 leaves 50 coins.
        assertEquals("100", checkout.findViewById<TextView>(R.id.coin_count).text.toString())
        checkout.findViewById<View>(R.id.pay).performClick()
        TestServer.awaitMain { !checkout.isShowing }
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast())
        assertEquals(50, TestServer.server!!.user(me).getIntValue("gold"))
        assertEquals(50, UserSession.getMainBean()!!.gold)
        // Category 12 counts the room's items; buying the sofa brings it to 2.
        TestServer.awaitMain { ActionRouter.instance.getDressList()!!.count { it.categoryId == 12 } == 2 }
        val room = TestServer.server!!.user(me).getJSONArray("room").map { it as com.alibaba.fastjson.JSONObject }
        assertEquals("kept through the save", 2, room.count { it.getIntValue("categoryId") == 12 })
        // Every room item must have its own id after the save.
        assertEquals("new ids", room.size, room.map { it.getIntValue("id") }.distinct().size)
        // A successful purchase takes the panel off the screen.
        TestServer.awaitMain { panel.parent == null }

        home.findViewById<View>(R.id.iv_shop).performClick()
        val again = home.findViewById<View>(R.id.layout_root).parent as ShopMallView
        val list = again.findViewById<ShopSaleView>(R.id.shop_goods)
        // The reopened panel loads its goods asynchronously; the sofa bought above now reads as
        // owned.
        TestServer.awaitMain { list.texts().firstOrNull() == "沙发 已拥有" }
        list.getChildAt(1).performClick()
        again.findViewById<View>(R.id.tv_checkout).performClick()
        val refused = ShadowDialog.getLatestDialog() as ShopSaleDialog
        // With 50 coins, a shortfall of 10 means the chosen good costs 60.
        assertEquals("还差10金币，快和另一半去赚金币吧", refused.findViewById<TextView>(R.id.coin_tips).text.toString())
        assertEquals(View.INVISIBLE, refused.findViewById<View>(R.id.pay).visibility)
        // Removing the only chosen good closes the dialog without paying.
        refused.findViewById<ShopSaleView>(R.id.shop_view).getChildAt(0).findViewById<View>(R.id.iv_sale_delete).performClick()
        assertFalse(refused.isShowing)
        assertEquals(50, TestServer.server!!.user(me).getIntValue("gold"))
        // shop() builds a new MainActivity and clears the dress list, so the count below comes
        // from a fresh fetch.
        shop()
        assertEquals("kept after a restart", 2, ActionRouter.instance.getDressList()!!.count { it.categoryId == 12 })
    }

    @Test
    fun goldPackagesStayUnpaidUntilTheServerHasThePayment() {
        val me = signIn("pay-gold", gold = 0)
        val page = Robolectric.buildActivity(GoldChargeActivity::class.java).setup().get()
        val packages = page.findViewById<RecyclerView>(R.id.rv_gold_charge)
        TestServer.awaitMain { packages.adapter!!.itemCount == 2 }
        // A RecyclerView creates no child rows until it is measured and laid out, so getChildAt
        // would return null.
        packages.measure(0, 0)
        packages.layout(0, 0, 320, 400)
        fun row(i: Int, id: Int) = packages.getChildAt(i).findViewById<TextView>(id)
        assertEquals("￥6", row(0, R.id.tv_money).text.toString())
        assertEquals(View.GONE, row(0, R.id.tv_send_coin).visibility)
        // The second package shows 300 coins plus 60 extra.
        assertEquals("送60", row(1, R.id.tv_send_coin).text.toString())
        assertEquals("300", row(1, R.id.tv_coin).text.toString())
        packages.getChildAt(0).performClick()
        // The server still has the order unpaid, so no coins are credited.
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        assertFalse(TestServer.server!!.orders().last().getBooleanValue("paid"))
        assertEquals(0, TestServer.server!!.user(me).getIntValue("gold"))

        // Once the server marks the orders paid, the same tap credits the package: 0 + 60 = 60.
        TestServer.server!!.payOrdersOf(me)
        packages.getChildAt(0).performClick()
        TestServer.awaitMain { UserSession.getMainBean()!!.gold == 60 }
        assertEquals(60, TestServer.server!!.user(me).getIntValue("gold"))
    }
}
