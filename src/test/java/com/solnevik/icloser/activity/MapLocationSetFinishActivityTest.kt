package com.solnevik.icloser.activity

import android.widget.TextView
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.map.MapLocationSetFinishActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapLocationSetFinishActivityTest {

    @Test
    fun startButtonClosesTheScreen() {
        val activity = Robolectric.buildActivity(MapLocationSetFinishActivity::class.java).setup().get()
        // The start button has only to finish this screen; no next activity is checked.
        activity.findViewById<TextView>(R.id.tv_start).performClick()
        assertTrue(activity.isFinishing)
    }
}
