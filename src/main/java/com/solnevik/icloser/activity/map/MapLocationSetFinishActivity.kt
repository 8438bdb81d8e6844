/*
 * Shows the last screen of the location setup flow. Its start button only closes the activity, and
 * initData does nothing.
 */
package com.solnevik.icloser.activity.map

import android.widget.TextView
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

class MapLocationSetFinishActivity : BaseActivity() {
    override val getLayoutResId: Int
        get() = R.layout.activity_map_location_set_finish

    override fun initView() {
        findViewById<TextView>(R.id.tv_start).setOnClickListener{
            finish()
        }
    }

    override fun initData() {

    }
}
