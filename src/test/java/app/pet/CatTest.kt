package app.pet

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.UserSession
import app.dress.view.CatView
import app.http.api.ServiceManager
import app.pet.handle.PetHandleDialog
import app.pet.handle.PetHandleHelper
import app.pet.handle.PetState
import app.pet.handle.PetStoreRedState
import app.pet.menu.CatMenuView
import app.router.ActionRouter
import closer.server.TestServer
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.cat.PetStoreActivity
import com.solnevik.icloser.view.MainDressView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CatTest {

    /**
     * Unlike ShopTest, this sets gold only on the server, not in the session.
     */
    private fun signIn(device: String, gold: Int = 0): String {
        val me = TestServer.signIn(device).userId!!
        TestServer.server!!.user(me).put("gold", gold)
        return me
    }

    private fun home(): MainActivity {
        // Cleared so the wait below cannot succeed on a list from an earlier test.
        ActionRouter.instance.setDressList(null)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.awaitMain {
            val list = ActionRouter.instance.getDressList()
            val room = home.findViewById<MainDressView>(R.id.bg_view)
            // The room is ready when the list holds the user's own item and the room's children
            // carry the list's entries as tags, in the same order.
            list?.any { it.extra?.is_self() == true } == true && (0 until room.childCount).map { room.getChildAt(it).tag } == list
        }
        return home
    }

    /**
     * Null when the room has no CatView child, for example while it is being rebuilt.
     */
    private fun cat(home: MainActivity): CatView? = home.findViewById<MainDressView>(R.id.bg_view).let { room ->
        (0 until room.childCount).map { room.getChildAt(it) }.filterIsInstance<CatView>().firstOrNull()
    }

    /**
     * Advances the main looper's clock, so work posted with a delay runs.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps the cat, then the menu's button; returns the prop dialog that opens. */
    private fun openProps(home: MainActivity, button: Int): PetHandleDialog {
        cat(home)!!.getItemView().performClick()
        val root = home.window.decorView as ViewGroup
        // The cat's menu is added as the last child of the decor view.
        val menu = root.getChildAt(root.childCount - 1) as CatMenuView
        menu.findViewById<View>(button).performClick()
        TestServer.awaitMain { ShadowDialog.getLatestDialog() is PetHandleDialog && ShadowDialog.getLatestDialog().isShowing }
        return ShadowDialog.getLatestDialog() as PetHandleDialog
    }

    private fun RecyclerView.tap(position: Int) {
        // The view holder exists only after a layout pass; without one,
        // findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 200)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun theCatPlaysItsStateAndEveryMotionReachesTheHome() {
        signIn("cat-state")
        val home = home()
        // A fresh pet starts in base state 7.
        assertEquals(7, PetState.instance.basePetState)
        fun reports(): Int {
            // The log is cleared so the count covers only this one motion change.
            ShadowLog.clear()
            PetState.instance.setPetMotion(5)
            idleFor(100)
            return ShadowLog.getLogsForTag("EventTracker").count { it.msg == "Home.PetStatus.launch status=happy" }
        }
        val before = reports()
        assertTrue(before > 0)
        val first = cat(home)
        ActionRouter.instance.refresh()
        TestServer.awaitMain { cat(home).let { it != null && it !== first } }
        // After the refresh, only the new cat may report; the count stays what one cat gives.
        assertEquals("a replaced cat stops reporting", before, reports())
        val layer = home.findViewById<ViewGroup>(R.id.drag_layout)
        cat(home)!!.performLongClick()
        idleFor(100)
        // A long press puts the cat in state 92, a tap on the layer moves it to 93, and after the
        // hold it returns to motion 5, set in reports().
        assertEquals(92, PetState.instance.petFullState)
        layer.performClick()
        idleFor(400)
        assertEquals(93, PetState.instance.petFullState)
        idleFor(2000)
        assertEquals(5, PetState.instance.petFullState)
    }

    @Test
    fun feedingUsesAFoodFromTheBagAndAnEmptyBagLeadsToTheStore() {
        val me = signIn("cat-feed", gold = 100)
        // Two of goods 1 go into the bag; feeding uses one.
        runBlocking { ServiceManager.api.buyPetGoods(1, 2, false) }
        val home = home()
        val dialog = openProps(home, R.id.eat)
        assertEquals(true, PetHandleHelper.instance.catHandleViewShow.value)
        dialog.findViewById<RecyclerView>(R.id.rv_goods).tap(0)
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "+100饱腹值" }
        // 600 + 100 = 700 satiety.
        assertEquals(700, TestServer.server!!.pet(me).getIntValue("satiety"))
        assertEquals(1, TestServer.server!!.pet(me).getJSONObject("bag").getIntValue("1"))
        idleFor(100)
        // The eating state 9 lasts about 10 s, then the cat falls back to its base state 7.
        assertEquals(9, PetState.instance.petFullState)
        idleFor(10000)
        assertEquals(7, PetState.instance.petFullState)

        // Menu position 1 is a kind the bag holds none of, so the empty view shows.
        dialog.findViewById<RecyclerView>(R.id.rv_menu).tap(1)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_empty).visibility)
        dialog.findViewById<View>(R.id.tv_go_store).performClick()
        assertEquals(PetStoreActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
        // The flag is cleared by work posted after the dismiss, so the looper runs briefly first.
        idleFor(10)
        assertEquals(false, PetHandleHelper.instance.catHandleViewShow.value)
    }

    @Test
    fun aFullCatIsOnlyFedOnceConfirmed() {
        val me = signIn("cat-full", gold = 100)
        runBlocking { ServiceManager.api.buyPetGoods(1, 1, false) }
        // At 1000 satiety the cat is full; the food stays in the bag until the confirm dialog is
        // accepted.
        TestServer.server!!.pet(me).put("satiety", 1000)
        val dialog = openProps(home(), R.id.eat)
        dialog.findViewById<RecyclerView>(R.id.rv_goods).tap(0)
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("猫咪已经吃饱啦", shadowOf(confirm).title.toString())
        assertEquals(1, TestServer.server!!.pet(me).getJSONObject("bag").getIntValue("1"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServer.awaitMain { TestServer.server!!.pet(me).getJSONObject("bag").getIntValue("1") == 0 }
    }

    @Test
    fun medicineHelpsASickCatAndACriticallyIllOneNeedsTheHospital() {
        val me = signIn("cat-sick", gold = 100)
        runBlocking { ServiceManager.api.buyPetGoods(4, 2, false) }
        TestServer.server!!.pet(me).put("health", 300)
        var dialog = openProps(home(), R.id.sick)
        dialog.findViewById<RecyclerView>(R.id.rv_goods).tap(0)
        // One medicine raises health from 300 to 600.
        TestServer.awaitMain { TestServer.server!!.pet(me).getIntValue("health") == 600 }
        assertFalse(dialog.isShowing)

        TestServer.server!!.pet(me).put("health", 50)
        // A new home reloads the pet, so health 50 sets base state 1.
        val home = home()
        assertEquals(1, PetState.instance.basePetState)
        dialog = openProps(home, R.id.sick)
        dialog.findViewById<RecyclerView>(R.id.rv_goods).tap(0)
        val hospital = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        hospital.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(10)
        val store = shadowOf(home).nextStartedActivity
        assertEquals(PetStoreActivity::class.java.name, store.component!!.className)
        assertEquals(1, store.getIntExtra(PetStoreActivity.EXTRA_SHOP_ID, 0))
        // The hospital path uses no medicine; one of the two bought is still left.
        assertEquals(1, TestServer.server!!.pet(me).getJSONObject("bag").getIntValue("4"))
    }

    @Test
    fun theStoreSellsPetGoodsForCoinsAndClearsItsRedDot() {
        val me = signIn("cat-store", gold = 25)
        home()
        // Signing in brings a newer mall id, so the red dot shows until the store opens.
        assertTrue(PetStoreRedState.instance.isRedShown())
        val store = Robolectric.buildActivity(PetStoreActivity::class.java).setup().get()
        assertFalse(PetStoreRedState.instance.isRedShown())
        val list = store.findViewById<RecyclerView>(R.id.rv_pet_store)
        TestServer.awaitMain { list.adapter!!.itemCount == 5 }
        assertEquals("金币：25", store.findViewById<TextView>(R.id.tv_pet_store_gold).text.toString())
        list.tap(0)
        val pay = ShadowDialog.getLatestDialog()
        assertEquals("小鱼干", pay.findViewById<TextView>(R.id.tv_goods_name).text.toString())
        pay.findViewById<View>(R.id.amount_plus).performClick()
        // The plus button makes the amount 2, at 20 coins.
        assertEquals("20", pay.findViewById<TextView>(R.id.tv_coin).text.toString())
        pay.findViewById<View>(R.id.btn_buy).performClick()
        // 25 - 20 = 5 coins left.
        TestServer.awaitMain { UserSession.getMainBean()!!.gold == 5 }
        assertEquals(2, TestServer.server!!.pet(me).getJSONObject("bag").getIntValue("1"))
        assertEquals("还差5金币，快和另一半去赚金币吧", pay.findViewById<TextView>(R.id.tv_notice).text.toString())
        assertFalse(pay.findViewById<View>(R.id.btn_buy).isEnabled)
    }
}
