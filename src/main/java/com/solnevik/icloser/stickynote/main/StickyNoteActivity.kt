package com.solnevik.icloser.stickynote.main

import android.content.Context
import android.content.Intent
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 便利贴 screen. */
class StickyNoteActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_sticky_note

    override fun initView() {
    }

    override fun initData() {
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, StickyNoteActivity::class.java))
        }
    }
}
