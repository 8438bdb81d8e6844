package app.common

import android.app.Activity
import base.util.NetworkUtil
import android.content.Context
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.web.WebActivity
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.solnevik.icloser.activity.LoginActivity
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.bean.MainBean

object ErrorReporter {

    /** Closes the soft keyboard that view (or the screen's focus) opened. */
    fun hideSoftInput(activity: Activity, view: View?) {
        // With no view and no focused view, there is no window token, so nothing is done.
        val token = (view ?: activity.currentFocus)?.windowToken ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }

    fun isVip(): Boolean = UserSession.isVip()

    /** Whether the signed-in user is a member now. */
    fun isReportEnabled(): Boolean = UserSession.isVip()

    /** A flag of the goods catalogue whose meaning the app does not show; off. */
    fun isEnabled(): Boolean = false

    /** After the pair is undone: the session's pair is gone, and the user signs in again. */
    fun onUnbound(activity: Activity) {
        // The session is edited in place and saved before logout. logout is called with clearOnly
        // false, so this data survives.
        UserSession.getMainBean()?.let {
            it.pairId = 0
            it.userIdOther = null
            it.matchStatus = 1
            UserSession.saveMainBean(it)
        }
        // The session is not cleared here, so sign-in starts with the unpaired data.
        logout(activity, false)
    }

    object ReporterHolder {

        fun isOnline(context: Context): Boolean = !NetworkUtil.isNetworkError()

        /** A pairing was made: the new main data is kept and the home opens. */
        fun report(context: Context, data: Any?) {
            (data as? MainBean)?.let { UserSession.saveMainBean(it) }
            // NEW_TASK lets this start from a non-Activity context.
            context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /** The user agreement (1), the privacy policy (2) or the third-party SDK list (3). */
        fun openAgreement(context: Context, type: Int) {
            // When the setting for that type is missing, nothing opens.
            CloserApp.getConfig("agreement$type")?.let { WebActivity.start(context, it) }
        }

        fun startFirstChallenge(context: Context) = openChallenge(context, "challenge1")

        fun startSecondChallenge(context: Context) = openChallenge(context, "challenge2")

        fun startThirdChallenge(context: Context) = openChallenge(context, "challenge3")

        /** A couple's challenge is a page of the app's settings. */
        private fun openChallenge(context: Context, key: String) {
            // The configured link goes through ActionParser, so its placeholders carry the user's
            // ids and token.
            CloserApp.getConfig(key)?.let { WebActivity.start(context, ActionParser.parse(it)) }
        }
    }

    fun setLoggedOut(loggedOut: Boolean) {
        // false leaves the session as it is.
        if (loggedOut) UserSession.saveMainBean(null)
    }

    /** Closes every screen and opens sign-in; clearOnly also drops the session. */
    fun logout(activity: Activity, clearOnly: Boolean) {
        // Clearing the main data also removes the token.
        if (clearOnly) UserSession.saveMainBean(null)
        // Screens are finished before sign-in starts, so sign-in is not among those closed.
        ActivityHolder.finishAll()
        activity.startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
