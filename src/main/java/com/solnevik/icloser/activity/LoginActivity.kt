package com.solnevik.icloser.activity

import android.app.Activity
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.lifecycle.lifecycleScope
import app.common.CoroutineLauncher
import app.common.ToastUtil
import app.common.UserSession
import app.http.repository.Repository
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** Signs this device in; the caller gets RESULT_OK once the session is kept. */
class LoginActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_login

    override fun initView() {
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            showLoading()
            CoroutineLauncher.launch(lifecycleScope, {
                // The parameter map is empty: this sign-in sends no user-entered fields.
                Repository.login(ArrayMap())
            }, { bean ->
                hideLoading()
                // The session is saved before RESULT_OK, so the caller can read it as soon as it
                // gets the result.
                UserSession.saveMainBean(bean)
                setResult(Activity.RESULT_OK)
                finish()
            }, {
                // A failure only hides the loading and toasts; the screen stays open for another
                // try.
                hideLoading()
                ToastUtil.show(it.message)
            })
        }
    }

    override fun initData() {
    }
}
