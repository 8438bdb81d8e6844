package com.solnevik.icloser.activity.map

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import app.common.UserSession
import closer.server.TestServer
import com.solnevik.icloser.R
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class LocationSettingsTest {
    /**
     * Read on each use, since each test runs with a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Signs the device in and returns its record on the server, so a test can set values before
     * the page loads and read back what it saved.
     */
    private fun me(device: String) = TestServer.signIn(device).userId!!.let { TestServer.server!!.user(it) }

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    private fun settings(): MapSettingActivity = Robolectric.buildActivity(MapSettingActivity::class.java).setup().get()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The resource id the check image was made from. It tells the blue, gray and selected checks
     * apart.
     */
    private fun checkOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /** Lets the answers of uploads still on their way land here, not in the next test's session. */
    @After
    fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(30)
    }

    @Test
    fun theSettingsShowTheServerReminderAndSaveEachChangeThere() {
        // The server's 0 for the reminder must be drawn as the deny check. All three permissions
        // plus both session flags make the realtime group show, and opening the page uploads
        // realtimepermission 1.
        val me = me("map-settings")
        me.put("locationpushpermission", 0)
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        UserSession.setLocationOpen(true)
        UserSession.setBackLocationOpen(true)
        val page = settings()
        val root = page.window.decorView
        TestServer.awaitMain { root.shown(R.id.iv_leave_deny) && root.shown(R.id.group_back_location) }
        assertEquals(R.drawable.icon_blue_check, checkOf(page.findViewById(R.id.iv_leave_deny)))
        assertTrue(page.findViewById<CompoundButton>(R.id.btn_back_location_open).isChecked)
        TestServer.awaitMain { me.getIntValue("realtimepermission") == 1 }

        // Each choice is saved on the server and shown only after that.
        root.findViewById<View>(R.id.rl_leave_allow).performClick()
        TestServer.awaitMain { me.getIntValue("locationpushpermission") == 1 }
        assertTrue(root.shown(R.id.iv_leave_allow))

        // Turning location off saves 0, clears the session flag and hides the realtime group. The
        // realtime value on the server stays 1.
        root.findViewById<View>(R.id.cl_pair_location_deny).performClick()
        TestServer.awaitMain { me.getIntValue("locationpermission") == 0 && !UserSession.isLocationOpen() }
        assertEquals(1, me.getIntValue("realtimepermission"))
        assertEquals(View.GONE, root.findViewById<View>(R.id.group_back_location).visibility)
        assertTrue(root.shown(R.id.iv_location_deny))
    }

    @Test
    fun turningRealTimeLocationOffGreysTheReminderAndSavesIt() {
        val me = me("map-realtime")
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        UserSession.setLocationOpen(true)
        UserSession.setBackLocationOpen(true)
        val page = settings()
        val switch = page.findViewById<CompoundButton>(R.id.btn_back_location_open)
        // Waits for the initial upload of 1, so the 0 awaited next can only come from the switch.
        TestServer.awaitMain { switch.isChecked && page.window.decorView.shown(R.id.iv_leave_allow) && me.getIntValue("realtimepermission") == 1 }
        switch.isChecked = false
        TestServer.awaitMain { me.getIntValue("realtimepermission") == 0 && !UserSession.isBackLocationOpen() }
        // With realtime off, the reminder's check turns gray and its row stops taking clicks.
        assertEquals(R.drawable.icon_gray_check, checkOf(page.findViewById(R.id.iv_leave_allow)))
        assertEquals(false, page.findViewById<View>(R.id.rl_leave_allow).isClickable)
    }

    @Test
    fun withoutThePermissionTheLocationIsDrawnOffAndOpeningItAsksForThePermission() {
        // Without the permission, the session flag alone does not draw location as on, and the
        // auto-setting group stays hidden.
        val me = me("map-no-permission")
        UserSession.setLocationOpen(true)
        val page = settings()
        val root = page.window.decorView
        assertTrue(root.shown(R.id.iv_location_deny))
        assertEquals(View.GONE, root.findViewById<View>(R.id.group_auto).visibility)
        // Opening location only starts the permission screen. Nothing is saved on the server
        // before the permission is granted.
        root.findViewById<View>(R.id.cl_pair_location_allow).performClick()
        val asked = shadowOf(page).nextStartedActivity
        assertEquals(MapLocationSettingActivity::class.java.name, asked.component!!.className)
        assertNull(me["locationpermission"])

        // The permission screen is built from the intent the settings page started. It asks for
        // fine and coarse location only, and granting both finishes it.
        val ask = Robolectric.buildActivity(MapLocationSettingActivity::class.java, asked).setup().get()
        val request = shadowOf(ask).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(ask.isFinishing)
    }

    @Test
    fun withTheForegroundPermissionOnlyTheRealTimeSwitchAsksForTheBackgroundOne() {
        me("map-background")
        // Foreground permissions only: the background one is asked for by the realtime switch
        // alone.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        UserSession.setLocationOpen(true)
        val screen = Robolectric.buildActivity(MapSettingActivity::class.java).setup()
        val page = screen.get()
        val switch = page.findViewById<CompoundButton>(R.id.btn_back_location_open)
        TestServer.awaitMain { page.window.decorView.shown(R.id.group_back_location) }
        switch.isChecked = true
        val asked = shadowOf(page).nextStartedActivity
        val ask = Robolectric.buildActivity(MapLocationSettingActivity::class.java, asked).setup().get()
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), shadowOf(ask).lastRequestedPermission.requestedPermissions.toList())
        screen.pause().resume() // back without granting it: the switch is off, and nothing is asked again
        TestServer.awaitMain { !switch.isChecked }
        // Drains every started activity; none of them may be the permission screen.
        assertTrue(generateSequence { shadowOf(page).nextStartedActivity }.none { it.component?.className == MapLocationSettingActivity::class.java.name })
        page.findViewById<View>(R.id.tv_auto_set).performClick()
        assertEquals(MapLocationGuideVideoActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun theGuidePlaysThisMakersVideoThenOpensItsSystemScreens() {
        // The manufacturer chooses the guide video and which group of system-settings buttons
        // shows.
        ShadowBuild.setManufacturer("Xiaomi")
        val guide = Robolectric.buildActivity(MapLocationGuideVideoActivity::class.java).setup().get()
        val video = guide.findViewById<android.widget.VideoView>(R.id.video_view)
        guide.findViewById<View>(R.id.video_play_button).performClick()
        assertEquals(View.GONE, guide.findViewById<View>(R.id.iv_frame).visibility)
        // The video's end is driven by hand; the cover frame returns when it ends.
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.iv_frame).visibility)

        guide.findViewById<View>(R.id.tv_location_setting).performClick()
        assertEquals(View.GONE, video.visibility)
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.group_mi_set).visibility)
        assertEquals(View.GONE, guide.findViewById<View>(R.id.group_hw).visibility)
        // This button opens nothing, while the autostart one opens this app's system details page.
        guide.findViewById<View>(R.id.tv_xm_unlimit_set).performClick()
        assertNull(shadowOf(guide).nextStartedActivity)
        guide.findViewById<View>(R.id.tv_xm_autostart_set).performClick()
        val details = shadowOf(guide).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals(Uri.parse("package:" + app.packageName), details.data)
        // Finishing the guide opens the done screen and closes the guide.
        guide.findViewById<View>(R.id.iv_set_finish).performClick()
        assertEquals(MapLocationSetFinishActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun onAnUnknownPhoneTheGuidePlaysTheDefaultVideoAndOpensTheSettings() {
        // With no manufacturer set, the default video and the generic settings screen are used.
        val guide = Robolectric.buildActivity(MapLocationGuideVideoActivity::class.java).setup().get()
        guide.findViewById<View>(R.id.video_play_button).performClick()
        assertEquals("https://cdn.example/1635412059.MP4", shadowOf(guide.findViewById<android.widget.VideoView>(R.id.video_view)).videoURIString)
        guide.findViewById<View>(R.id.tv_location_setting).performClick()
        guide.findViewById<View>(R.id.tv_hw_set).performClick()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(guide).nextStartedActivity.action)
    }

    @Test
    fun theLoginHistoryChoiceIsSavedOnTheServerBeforeItShows() {
        val me = me("login-history")
        me.put("logintrackpermission", 0)
        // KEY_INTENT_SET is false here. The page starts from the server's 0, drawn as the deny
        // check.
        val page = Robolectric.buildActivity(MapLoginHistorySetActivity::class.java,
            Intent(app, MapLoginHistorySetActivity::class.java).putExtra("KEY_INTENT_SET", false)).setup().get()
        assertEquals(R.drawable.dljl_sz_sel_icon, checkOf(page.findViewById(R.id.iv_deny)))
        page.findViewById<View>(R.id.rl_allow).performClick()
        // Right after the click the old choice is still shown; the check moves only once the
        // server has saved 1.
        assertEquals(R.drawable.dljl_sz_sel_icon, checkOf(page.findViewById(R.id.iv_deny)))
        TestServer.awaitMain { checkOf(page.findViewById(R.id.iv_allow)) == R.drawable.dljl_sz_sel_icon }
        assertEquals(1, me.getIntValue("logintrackpermission"))
        page.findViewById<View>(R.id.rl_deny).performClick()
        TestServer.awaitMain { checkOf(page.findViewById(R.id.iv_deny)) == R.drawable.dljl_sz_sel_icon }
        assertEquals(0, me.getIntValue("logintrackpermission"))
    }
}
