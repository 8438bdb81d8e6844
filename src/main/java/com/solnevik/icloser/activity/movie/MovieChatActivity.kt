package com.solnevik.icloser.activity.movie

import android.content.Context
import android.content.Intent
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** The 聊天 screen. */
class MovieChatActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_movie_chat

    override fun initView() {
    }

    override fun initData() {
    }

    companion object {
        fun start(context: Context, userId: String?, userType: Int, tab: Int = 0) {
            context.startActivity(Intent(context, MovieChatActivity::class.java).putExtra("userId", userId)
                .putExtra("userType", userType).putExtra("tab", tab))
        }
    }
}
