package app.common

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.errorlog.PuzzleOtherStatusStore
import app.errorlog.PuzzleStatusStore
import app.main.menu.ShopDataHelper
import app.router.ActionRouter
import closer.server.TestServer
import com.hyphenate.chat.EMClient
import com.solnevik.icloser.activity.AnniversaryActivity
import com.solnevik.icloser.activity.BackgroundMusicActivity
import com.solnevik.icloser.activity.CustomizeTailActivity
import com.solnevik.icloser.activity.GoldChargeActivity
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.activity.PersonCenterActivity
import com.solnevik.icloser.activity.PhotoWallActivity
import com.solnevik.icloser.activity.TaskActivity
import com.solnevik.icloser.activity.movie.MovieActivity
import com.solnevik.icloser.bean.DressBean
import com.solnevik.icloser.cat.PetInfoActivity
import com.solnevik.icloser.cat.PlayWithPetActivity
import com.solnevik.icloser.diary.DiaryHomeActivity
import com.solnevik.icloser.diary.DiaryListActivity
import com.solnevik.icloser.stickynote.main.StickyNoteActivity
import com.solnevik.icloser.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class H5JumpManagerTest {

    /** The home, once it has loaded the signed-in user's main data (gold -1 until the server's answer). */
    private fun home(): MainActivity {
        // Gold -1 marks the saved data as stale; the wait below ends once the home has stored the
        // server's answer.
        UserSession.getMainBean()?.let { it.gold = -1; UserSession.saveMainBean(it) }
        // Cleared so the wait sees a freshly loaded dress list.
        ActionRouter.instance.setDressList(null)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no signed-in user the dress list is not waited for.
        TestServer.awaitMain { UserSession.getMainBean()?.gold != -1 && (UserSession.getMainBean() == null || ActionRouter.instance.getDressList() != null) }
        return home
    }

    private fun Activity.opened(link: String): android.content.Intent {
        H5JumpManager.openH5Url(this, link)
        // Fails with the link in the message when the link started nothing.
        return shadowOf(this).nextStartedActivity ?: error("$link opened nothing")
    }

    @Test
    fun everyAppLinkOpensItsScreen() {
        TestServer.signIn("links")
        val home = home()
        val table = mapOf(
            "closer://home" to MainActivity::class, "closer://memo" to StickyNoteActivity::class,
            "closer://diary" to DiaryHomeActivity::class, "closer://cd" to BackgroundMusicActivity::class,
            "closer://watchMovie" to MovieActivity::class, "closer://person" to PersonCenterActivity::class,
            "closer://photowall" to PhotoWallActivity::class, "closer://anniversary" to AnniversaryActivity::class,
            "closer://diarylist" to DiaryListActivity::class, "closer://vipCenter" to WebActivity::class,
            "closer://vipLevelPrivilege" to WebActivity::class, "closer://vipPrivilegeDetail?id=3" to WebActivity::class,
            "closer://vipHelp" to WebActivity::class, "closer://vipCustomerService" to WebActivity::class,
            "closer://challenge?type=1" to WebActivity::class, "closer://mission" to TaskActivity::class,
            "closer://customizeSplashScreen" to CustomizeTailActivity::class, "closer://catinfo" to PetInfoActivity::class,
            "closer://lucat" to PlayWithPetActivity::class, "closer://recharge" to GoldChargeActivity::class,
            "closer://ylweb?url=http%3A%2F%2F127.0.0.1%3A18080%2Fh5%2Fa" to WebActivity::class,
            "closer://chat" to MovieActivity::class, "https://127.0.0.1/h5/page" to WebActivity::class,
        )
        // The link is the assertion message, so a failure names the link that went wrong.
        table.forEach { (link, screen) -> assertEquals(link, screen.java.name, home.opened(link).component!!.className) }
    }

    @Test
    fun linksCarryWhatTheirScreensRead() {
        val bean = TestServer.signIn("links-extras")
        val home = home()
        val purchase = home.opened("closer://vipPurchase?from=home")
        // vipPurchase opens with pageIdentify 1 and a URL ending in the session parameters
        // followed by the link's own from.
        assertEquals(1, purchase.getIntExtra("pageIdentify", 0))
        assertTrue(purchase.getStringExtra("url")!!.endsWith("userid=${bean.userId}&pairid=0&token=${bean.token}&client=android&from=home"))
        // diarylist carries today's date in DateUtils' format.
        assertEquals(DateUtils.formatDate(System.currentTimeMillis()), home.opened("closer://diarylist").getStringExtra("DATE"))
        // The cat item's status 4 is handed on as petState.
        ActionRouter.instance.setDressList(listOf(DressBean(categoryId = ShopDataHelper.GOODS_TYPE_CAT, extra = DressBean.Extra(status = 4))))
        assertEquals(4, home.opened("closer://lucat").getIntExtra("petState", 0))
        // The pop source reaches both the URL query, with bannerId 9, and the "source" extra.
        H5JumpManager.openH5Event(home, PopSource.VIP_OVERDUE_POP)
        val event = shadowOf(home).nextStartedActivity
        assertTrue(event.getStringExtra("url")!!.contains("source=过期弹窗&bannerId=9"))
        assertEquals("过期弹窗", event.getStringExtra("source"))
    }

    @Test
    fun thePuzzleLinkTellsThePartner() {
        TestServer.signIn("links-puzzle")
        // Partner id 99 is saved so the puzzle link has someone to tell.
        UserSession.getMainBean()!!.let { it.userIdOther = "99"; UserSession.saveMainBean(it) }
        val task = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        PuzzleStatusStore.instance.setPuzzleStage(PuzzleStatusStore.PuzzleStage.PUZZLE_QUITE)
        EMClient.getInstance().login("99", "", null) // this phone now hears what the partner's does
        val game = task.opened("closer://puzzle")
        assertEquals(WebActivity::class.java.name, game.component!!.className)
        // The configured game URL has its [UID] placeholder filled.
        assertTrue("the configured game's placeholders filled", !game.getStringExtra("url")!!.contains("[UID]"))
        // Own status becomes PUZZLE_START at once; the partner's stage changes only after the
        // looper runs.
        assertEquals(PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_START, PuzzleOtherStatusStore.instance.getSelfStatus())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("the partner's game starts", PuzzleStatusStore.PuzzleStage.PUZZLE_START, PuzzleStatusStore.instance.getPuzzleStage())
    }

    @Test
    fun shopAndShareLinksHandTheOperationBackToTheHome() {
        val page = Robolectric.buildActivity(PhotoWallActivity::class.java).setup().get()
        // furnitureshop starts nothing: it returns OPERATION_OPEN_DRESS_SHOP to the caller and
        // finishes the page.
        H5JumpManager.openH5Url(page, "closer://furnitureshop")
        assertEquals("OPERATION_OPEN_DRESS_SHOP", shadowOf(page).resultIntent.getStringExtra("OPERATION"))
        assertTrue(page.isFinishing)
    }

    /**
     * Native graphics so bitmaps hold real drawn pixels for getPixel.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theCameraLinkSharesAPictureOfTheWholeHome() {
        val her = TestServer.signIn("camera-her")
        TestServer.signIn("links-camera")
        // Pairs the two accounts on the server before the home loads.
        kotlinx.coroutines.runBlocking { app.http.api.ServiceManager.api.makeCp(her.userId) }
        val home = home()
        // no head of her own, and his picture can't be had: the share still comes, with the default head
        UserSession.getMainBean()!!.let { it.avatarSelf = ""; it.avatarOther += ".missing"; UserSession.saveMainBean(it) }
        H5JumpManager.openH5Url(home, "closer://camera")
        TestServer.awaitMain { ShadowDialog.getLatestDialog()?.findViewById<android.view.View>(com.solnevik.icloser.R.id.tv_save) != null }
        // the phonograph, at the room's right, drawn into the picture with the room fitted to the width
        val preview = (ShadowDialog.getLatestDialog().findViewById<android.widget.ImageView>(com.solnevik.icloser.R.id.iv_share_preview).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        // Scaled to a 320-wide picture: x = 1270 * 320 / 1486 ≈ 273, y = 520 * 320 / 1486 ≈ 111.
        val color = preview.getPixel((1270 * 320f / 1486).toInt(), (520 * 320f / 1486).toInt())
        // Channels are compared in bands 8, 4 and 8 wide, so small shifts from scaling still pass:
        // expected 11, 15, 15.
        assertEquals(listOf(90 / 8, 60 / 4, 120 / 8), listOf(android.graphics.Color.red(color) / 8, android.graphics.Color.green(color) / 4, android.graphics.Color.blue(color) / 8))
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.solnevik.icloser.R.id.tv_save).performClick()
        assertEquals("图片已下载到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theLocationLinkAsksForTheLocation() {
        val home = home()
        H5JumpManager.openH5Url(home, "closer://location")
        // The location link asks for fine location permission.
        assertTrue(shadowOf(home).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION))
    }

    @Test
    fun unmatchingUndoesThePairAndSignsInAgain() {
        val her = TestServer.signIn("unmatch-her")
        TestServer.signIn("unmatch-me")
        kotlinx.coroutines.runBlocking { app.http.api.ServiceManager.api.makeCp(her.userId) }
        val home = home()
        assertEquals(her.userId, UserSession.getMainBean()!!.userIdOther)
        H5JumpManager.openH5Url(home, "closer://umMatch")
        // Wait for the local pairId to reach 0; LoginActivity is then started and the server also
        // reports pairId 0.
        TestServer.awaitMain { UserSession.getMainBean()!!.pairId == 0 }
        assertEquals(com.solnevik.icloser.activity.LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals(0, kotlinx.coroutines.runBlocking { app.http.repository.Repository.getMatchStatus() }!!.pairId)
    }

    @Test
    fun dialogLinksShowThePageOverTheScreen() {
        TestServer.signIn("links-dialog")
        val home = home()
        H5JumpManager.openH5Url(home, "closer://goldHistory")
        // goldHistory shows over the current screen as a dialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // This account was never paired; umMatch here ends with the timeout toast, not a new
        // sign-in.
        H5JumpManager.openH5Url(home, "closer://umMatch")
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "网络连接超时，请稍后再试" }
    }
}
