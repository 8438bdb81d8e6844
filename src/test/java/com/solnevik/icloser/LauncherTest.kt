package com.solnevik.icloser

import android.app.Activity
import androidx.lifecycle.Lifecycle
import org.robolectric.RuntimeEnvironment
import com.solnevik.icloser.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun launcherIntentStartsMainActivity() {
        val context = RuntimeEnvironment.getApplication()
        // The manifest must declare a launcher entry for this package; the !! fails the test if
        // there is none.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup() runs create, start and resume, so RESUMED means startup reached its last step.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        assertEquals(Lifecycle.State.RESUMED, controller.get().lifecycle.currentState)
    }
}
