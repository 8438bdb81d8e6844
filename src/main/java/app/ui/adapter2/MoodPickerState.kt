/*
 * Holds process-wide mood, adapter, dot and grid-page lists that MoodPickerDialog refills on
 * creation and reads by page index.
 */
package app.ui.adapter2

import android.view.View
import android.widget.ImageView
import com.solnevik.icloser.bean.MoodBean

/**
 * Shared lists used by MoodPickerDialog.
 */
object MoodPickerState {
    val moodList = ArrayList<MoodBean>()
    var adapterList = ArrayList<MoodAdapter>()
    var dollList = ArrayList<ImageView>()
    var viewPagerGridList = ArrayList<View>()
}
