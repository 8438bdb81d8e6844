package app.main

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.common.UserSession
import app.dress.view.CoinBoxCountDownTimer
import app.dress.view.DressImageItemView
import app.dress.view.DressItemView
import app.dress.view.DressItemView2
import app.dress.view.LongClickGuideView
import app.dress.view.PersonHolder
import app.dress.view.PhotoDressItemView
import app.http.api.ServiceManager
import app.http.repository.Repository
import app.main.menu.HeartRainView
import app.router.ActionRouter
import closer.server.TestServer
import com.opensource.svgaplayer.SVGAImageView
import com.orhanobut.hawk.Hawk
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.bean.DressBean
import com.solnevik.icloser.bean.DressCoserApplyBean
import com.solnevik.icloser.view.MainDressView
import com.solnevik.icloser.view.MainPressDragLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeRoomTest {

    private fun home(): MainActivity {
        // Cleared so the wait sees the room reloaded for this user.
        ActionRouter.instance.setDressList(null)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.awaitMain {
            val list = ActionRouter.instance.getDressList()
            // Ready once the list holds the own figure and the room's children carry the list's
            // beans in the same order.
            list?.any { it.extra?.is_self() == true } == true && items(home).map { it.tag } == list
        }
        return home
    }

    private fun room(home: MainActivity) = home.findViewById<MainDressView>(R.id.bg_view)

    private fun items(home: MainActivity) = room(home).let { room -> (0 until room.childCount).map { room.getChildAt(it) as DressItemView2 } }

    private fun item(home: MainActivity, categoryId: Int) = items(home).first { (it.tag as DressBean).categoryId == categoryId }

    /**
     * is_self tells the own figure from the partner's.
     */
    private fun person(home: MainActivity, self: Boolean) = items(home).filterIsInstance<PersonHolder>().first { it.getDressItem()!!.extra!!.is_self() == self }

    /**
     * Reads the room as the server holds it, not as drawn.
     */
    private fun serverRoom() = runBlocking { Repository.getDressList() }!!

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each drawn piece's tag is a ShowBean; img names the piece.
     */
    private fun pieces(person: PersonHolder) = person.findViewById<ViewGroup>(R.id.person_view).let { view ->
        (0 until view.childCount).map { (view.getChildAt(it).tag as DressCoserApplyBean.ShowBean).img }
    }

    @Test
    fun theRoomShowsTheItemsTheServerHoldsForTheCouple() {
        TestServer.signIn("room-start")
        val home = home()
        // Category id to the view class that shows it; -1 and 4 both become figures.
        val expected = mapOf(-1 to PersonHolder::class, 4 to PersonHolder::class, 10 to PhotoDressItemView::class,
            6 to LongClickGuideView::class, 30 to DressImageItemView::class, 12 to DressItemView::class)
        assertEquals(serverRoom().map { it.id }, items(home).map { (it.tag as DressBean).id })
        expected.forEach { (type, view) -> assertEquals(view, item(home, type)::class) }
        // A resting own figure draws a single piece.
        assertEquals(listOf("person_boy_rest"), pieces(person(home, true)))
        assertTrue(item(home, 6).findViewById<SVGAImageView>(R.id.iv_finger).isAnimating)
        val sofa = item(home, 12)
        assertTrue((sofa.getItemView() as ImageView).drawable != null)
        // Server positions scale by 470 / 926: x 130 gives 65 px.
        assertEquals((130 * 470f / 926).toInt(), sofa.left)
        // A bean with an action but no name still opens its screen.
        sofa.setDressItem(DressBean(categoryId = 12, action = "closer://memo")) // a good with no name still opens
        sofa.getItemView().performClick()
        assertEquals(com.solnevik.icloser.stickynote.main.StickyNoteActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun theOwnFigureRestsOrWorksAsChosen() {
        TestServer.signIn("room-status")
        val home = home()
        val me = person(home, true)
        me.findViewById<View>(R.id.person_icon_group).performClick()
        val menu = home.window.decorView
        // The menu opens in the window's decor view with rest selected.
        assertTrue(menu.findViewById<View>(R.id.person_rest).isSelected)
        menu.findViewById<View>(R.id.person_work).performClick()
        TestServer.awaitMain { pieces(person(home, true)) == listOf("person_boy_busy") }
        // After choosing work the server holds status 1 for the own figure.
        assertEquals(1, serverRoom().first { it.extra?.is_self() == true }.extra!!.status)
        // The own figure's menu has no owner group.
        assertNull(menu.findViewById<View>(R.id.owner_group))
    }

    @Test
    fun missingThePartnerSendsAHeartWhichTheyAnswerWithHeartRain() {
        val her = TestServer.signIn("miss-her")
        TestServer.signIn("miss-me")
        runBlocking { ServiceManager.api.makeCp(her.userId) }
        val home = home()
        val partner = person(home, false)
        partner.findViewById<View>(R.id.person_icon_group).performClick()
        home.window.decorView.findViewById<View>(R.id.miss_you).performClick()
        // Sending the heart makes the saved matchAction 2.
        TestServer.awaitMain { UserSession.getMainBean()!!.matchAction == 2 }
        partner.findViewById<View>(R.id.person_icon_group).performClick()
        val sent = home.window.decorView.findViewById<ImageView>(R.id.miss_you)
        // Opening the menu again shows the sent icon.
        assertEquals(R.drawable.xnl_yfs_icon, shadowOf(sent.drawable).createdFromResId)

        // Same device signs in as her; her home loads the waiting heart.
        TestServer.signIn("miss-her")
        val hers = home()
        val heart = person(hers, true).findViewById<SVGAImageView>(R.id.person_get_heart)
        TestServer.awaitMain { heart.visibility == View.VISIBLE }
        assertTrue(heart.isAnimating)
        heart.performClick()
        val root = hers.window.decorView as ViewGroup
        val rain = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<HeartRainView>().single()
        TestServer.awaitMain { UserSession.getMainBean()!!.matchAction == 2 }
        // Her answer sets the partner's matchAction to 3 on the server.
        assertEquals(3, TestServer.server!!.user(UserSession.getMainBean()!!.userIdOther).getIntValue("matchAction"))
        idleFor(1000)
        assertTrue(rain.points.size >= 10)
        // Drawing frames drives the rain; 100 frames of 100 ms plus 200 ms, after which the rain
        // view has removed itself.
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888))
        repeat(100) {
            idleFor(100)
            root.draw(canvas)
        }
        idleFor(200)
        assertNull(rain.parent)
    }

    @Test
    fun aLongPressLiftsAnItemToMoveOrRemoveIt() {
        TestServer.signIn("room-drag")
        val home = home()
        val room = room(home)
        val layer = home.findViewById<MainPressDragLayout>(R.id.drag_layout)
        val window = item(home, 17)
        assertTrue(window.performLongClick())
        assertSame(layer, window.parent)
        // The room blocks touches while an item is lifted.
        assertTrue(room.isTouchBlocked())
        val params = window.layoutParams as ViewGroup.MarginLayoutParams
        val x = params.leftMargin + 5f
        val y = params.topMargin + 5f
        // Down, then move and up 40 px to the right at the same height.
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f)) {
            layer.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x + dx, y, 0))
        }
        layer.findViewById<View>(R.id.okay).performClick()
        assertSame(room, window.parent)
        TestServer.awaitMain { serverRoom().first { it.id == 3 }.x > 560 }
        // 40 view px is 40 * 926 / 470 ≈ 78.8 server units, so x goes from 560 to about 638.8,
        // within 1.
        assertEquals(560 + 40 * 926 / 470f, serverRoom().first { it.id == 3 }.x, 1f)

        val carpet = item(home, 23)
        carpet.performLongClick()
        // Delete removes id 2 from the server and from the room.
        layer.findViewById<View>(R.id.delete).performClick()
        TestServer.awaitMain { serverRoom().none { it.id == 2 } }
        assertTrue(items(home).none { (it.tag as DressBean).id == 2 })

        val cat = item(home, 1)
        cat.performLongClick()
        assertSame(layer, cat.parent)
        // Tapping the layer sends the cat back with an animation; it stays on the layer until
        // about 400 ms later.
        layer.performClick()
        assertSame("the cat is seen going back", layer, cat.parent)
        idleFor(400)
        assertSame(room, cat.parent)
        assertFalse(room.isTouchBlocked())
    }

    @Test
    fun theFirstRunGuideShowsOnce() {
        TestServer.signIn("room-guide")
        val home = home()
        val guide = home.findViewById<View>(R.id.guide_group)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.bottom_guide).visibility)
        guide.performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.photo_guide).visibility)
        guide.performClick()
        assertEquals(View.GONE, guide.visibility)
        // The flag is saved false, so a newly built home hides the guide.
        assertFalse(Hawk.get("first_guide_enable", true))
        assertEquals(View.GONE, home().findViewById<View>(R.id.guide_group).visibility)
    }

    @Test
    fun thePiggyBankGivesItsCoinsThenCountsDownToTheNext() {
        TestServer.signIn("room-pig")
        // Timer at 0 so the piggy bank can be opened.
        CoinBoxCountDownTimer.instance.changedTime.value = 0
        val home = home()
        val pig = item(home, 11).getItemView()
        pig.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        idleFor(900)
        // Non-members don't see the member button.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.iv_vip_no_ad).visibility)
        dialog.findViewById<View>(R.id.iv_ad).performClick()
        // With no video to play, the ad button only shows this toast.
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "暂时没有视频，请稍后再试" }
        dialog.findViewById<View>(R.id.iv_no_ad).performClick()
        TestServer.awaitMain { (CoinBoxCountDownTimer.instance.changedTime.value ?: 0) > 0 }
        // Opening without a video gives 10 gold, locally and on the server.
        assertEquals(10, UserSession.getMainBean()!!.gold)
        assertEquals(10, TestServer.server!!.user(UserSession.getMainBean()!!.userId).getIntValue("gold"))
        pig.performClick()
        // A second tap shows the countdown to the next opening, starting at 03:5x.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("距离下次开猪还有03:5"))
        // The timer is a shared instance; stopping it keeps it out of later tests.
        CoinBoxCountDownTimer.instance.stopCountDown()
    }

    @Test
    fun membersDoubleThePiggyBankWithoutAVideo() {
        val me = TestServer.signIn("room-pig-vip")
        // Membership runs until one hour from now, in seconds.
        TestServer.server!!.markVip(me.userId, System.currentTimeMillis() / 1000 + 3600)
        CoinBoxCountDownTimer.instance.changedTime.value = 0
        val home = home()
        item(home, 11).getItemView().performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.iv_ad).visibility)
        dialog.findViewById<View>(R.id.iv_vip_no_ad).performClick()
        // Members get 20 gold and the dialog closes.
        TestServer.awaitMain { UserSession.getMainBean()!!.gold == 20 }
        assertFalse(dialog.isShowing)
        CoinBoxCountDownTimer.instance.stopCountDown()
    }
}
