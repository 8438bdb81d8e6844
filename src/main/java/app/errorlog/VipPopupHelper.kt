/*
 * Queues VIP reminder dialogs on the activity's dialog queue, based on two flags in the session's
 * main bean. Nothing is queued when that bean is null.
 */
package app.errorlog

import app.common.UserSession
import app.bulletin.VipPopupDialog
import app.common.H5JumpManager
import app.common.PopSource
import com.solnevik.icloser.base.BaseActivity

class VipPopupHelper private constructor() {

    fun showVipPopups(activity: BaseActivity) {
        UserSession.getMainBean()?.run {
            // 展示vip的弹窗
            if (vipNearExpirePop) {
                activity.dialogQueue().enqueue(
                    VipPopupDialog(activity, 2) {
                        H5JumpManager.openVipCenter(activity)
                    }
                )
            }
            // This check is independent of the one above, so both dialogs can be queued, the
            // near-expiry one first.
            if (vipExpirePop) {
                activity.dialogQueue().enqueue(
                    VipPopupDialog(activity, 3) {
                        H5JumpManager.openH5Event(activity, PopSource.VIP_OVERDUE_POP)
                    }
                )
            }
        }
    }

    companion object {
        val instance: VipPopupHelper by lazy { VipPopupHelper() }
    }
}
