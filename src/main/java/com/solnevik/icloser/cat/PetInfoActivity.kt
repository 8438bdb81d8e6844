package com.solnevik.icloser.cat

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 宠物信息 screen. */
class PetInfoActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_pet_info

    override fun initView() {
    }

    override fun initData() {
    }

    companion object {
        /**
         * The screen reads no extras, so this passes nothing but the activity to start from.
         */
        fun start(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, PetInfoActivity::class.java))
        }
    }
}
