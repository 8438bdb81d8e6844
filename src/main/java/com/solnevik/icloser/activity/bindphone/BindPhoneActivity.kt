package com.solnevik.icloser.activity.bindphone

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

/** Binds a phone number: the number entered goes back to the caller's callback. */
class BindPhoneActivity : BaseActivity() {

    override val getLayoutResId: Int get() = R.layout.activity_bind_phone

    override fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            // Blank input does nothing, and the screen stays open.
            if (phone.isEmpty()) return@setOnClickListener
            onBound?.invoke(phone)
            // Cleared after one use, so the static field stops holding the callback and what it
            // captures.
            onBound = null
            finish()
        }
    }

    override fun initData() {
    }

    companion object {
        private var onBound: ((String) -> Unit)? = null

        fun start(activity: Activity, type: Int, onBound: (String) -> Unit) {
            // Only one callback waits at a time: a second start replaces the first.
            this.onBound = onBound
            activity.startActivity(Intent(activity, BindPhoneActivity::class.java).putExtra("type", type))
        }
    }
}
