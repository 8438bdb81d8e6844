package com.solnevik.icloser.activity

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 照片墙 screen. */
class PhotoWallActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_photo_wall

    override fun initView() {
    }

    override fun initData() {
    }

    companion object {
        fun start(activity: FragmentActivity, imgCut: String?) {
            // imgCut goes in the "imgCut" extra; a null is put as it is, so reading it back gives
            // null.
            activity.startActivity(Intent(activity, PhotoWallActivity::class.java).putExtra("imgCut", imgCut))
        }
    }
}
