package com.solnevik.icloser.cat

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 和宠物玩 screen. */
class PlayWithPetActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_play_with_pet

    override fun initView() {
    }

    override fun initData() {
    }

    companion object {
        fun start(activity: FragmentActivity, petState: Int) {
            activity.startActivity(Intent(activity, PlayWithPetActivity::class.java).putExtra("petState", petState))
        }
    }
}
