package app.common

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class BadgeManagerTest {

    @Test
    fun aVivoLauncherIsToldTheUnreadCountAndItsClearing() {
        // Manufacturer "vivo" selects the launcher broadcast path.
        ShadowBuild.setManufacturer("vivo")
        val context = RuntimeEnvironment.getApplication()
        BadgeManager.instance.setBadge(context)
        BadgeManager.instance.clearBadge(context)
        val sent = shadowOf(context).broadcastIntents.filter { it.action == "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM" }
        // setBadge with no count sends 1 and clearBadge sends 0; -1 would mean the extra was
        // missing.
        assertEquals(listOf(1, 0), sent.map { it.getIntExtra("notificationNum", -1) })
        // Clearing also resets UserSession's count to 0.
        assertEquals(0, UserSession.numPool())
    }

    @Test
    fun anotherLauncherIsToldTheCountAskedFor() {
        val context = RuntimeEnvironment.getApplication()
        val launcher = android.content.ComponentName("launcher.other", "launcher.other.BadgeReceiver")
        // A receiver for BADGE_COUNT_UPDATE is registered so the manager finds a launcher to tell.
        shadowOf(context.packageManager).addReceiverIfNotPresent(launcher)
        shadowOf(context.packageManager).addIntentFilterForReceiver(launcher, android.content.IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))
        BadgeManager.instance.setBadge(context, 5)
        // Only the newest such broadcast is checked.
        assertEquals(5, shadowOf(context).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }.getIntExtra("badge_count", -1))
    }
}
