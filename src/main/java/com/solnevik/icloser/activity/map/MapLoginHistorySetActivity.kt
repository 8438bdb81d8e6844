/*
 * Lets the user switch a login-record permission between allowed and not allowed. The starting
 * choice is read from the boolean intent extra "KEY_INTENT_SET" and drawn by setAllowState.
 * Tapping either row logs a tracking event and sends 1 or 0 to the server. The selection is
 * redrawn only after a successful response, and ExceptionLogger is handed to the coroutine
 * launcher as its error handler.
 */
package com.solnevik.icloser.activity.map

import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import app.common.CoroutineLauncher
import app.common.EventTracker
import app.common.ToastUtil
import app.common.ViewUtils
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity

class MapLoginHistorySetActivity:BaseActivity() {

    /**
     * Shows the error of a failed upload.
     */
    object ExceptionLogger {
        fun logError(e: Exception) {
            ToastUtil.show(e.toString())
        }
    }

    override val getLayoutResId: Int get() {
        return R.layout.activity_map_login_history_set
    }

    override fun initData() {
        // A missing extra defaults to true, so the screen then opens with the allow row selected.
        var showState = intent.getBooleanExtra("KEY_INTENT_SET", true)
        setAllowState(showState)
    }

    override fun initView() {
        val ivBack: ImageView = findViewById(R.id.iv_back)
        ViewUtils.onClick(ivBack) {
            finish()
        }

        val rlAllow: RelativeLayout = findViewById(R.id.rl_allow)
        ViewUtils.onClick(rlAllow) {
            // The "pt" value records which of the two rows was tapped.
            EventTracker.onEvent("Loginrecord.Setup.CK", "pt", "允许")
            uploadIsAllowed(1)
        }

        val rlDeny: RelativeLayout = findViewById(R.id.rl_deny)
        ViewUtils.onClick(rlDeny) {
            EventTracker.onEvent("Loginrecord.Setup.CK", "pt", "不允许")
            uploadIsAllowed(0)
        }
    }

    /**
     * Both rows are always set together, each getting either the selected or the unselected icon
     * and the allow or deny background. For example, false gives the deny row the selected icon
     * and shape_set_allow.
     */
    private fun setAllowState(state:Boolean) {
        val ivAllow: ImageView = findViewById(R.id.iv_allow)
        val ivDeny: ImageView = findViewById(R.id.iv_deny)
        val rlAllow: RelativeLayout = findViewById(R.id.rl_allow)
        val rlDeny: RelativeLayout = findViewById(R.id.rl_deny)

        if (state) {
            ivAllow.setImageResource(R.drawable.dljl_sz_sel_icon)
            ivDeny.setImageResource(R.drawable.dljl_sz_unsel_icon)
            rlAllow.setBackgroundResource(R.drawable.shape_set_allow)
            rlDeny.setBackgroundResource(R.drawable.shape_set_deny)
        } else {
            ivAllow.setImageResource(R.drawable.dljl_sz_unsel_icon)
            ivDeny.setImageResource(R.drawable.dljl_sz_sel_icon)
            rlAllow.setBackgroundResource(R.drawable.shape_set_deny)
            rlDeny.setBackgroundResource(R.drawable.shape_set_allow)
        }

    }

    private fun uploadIsAllowed(i: Int) {
        CoroutineLauncher.launchCatching(lifecycleScope, ExceptionLogger::logError) {
            val params = LinkedHashMap<String, Any>()
            // Sent as 1 for allow and 0 for deny.
            params["logintrackpermission"] = i
            val response = ServiceManager.api.setLoginTrackPermission(params)
            // The empty failure callback leaves the previous selection on screen.
            ResponseUtil.executeResponse(response, {
                // For example, i = 0 gives false, which selects the deny row.
                val allowed = i == 1
                setAllowState(allowed)
            }, {

            })
        }
    }
}
