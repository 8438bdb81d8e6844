/*
 * Shows a modal confirmation dialog after a VIP purchase, picking the title, tip text and tracking
 * event by purchase type. For a renewal it also starts a background request for the account's VIP
 * info, saves the result and rewrites the tip line with the new expiry date. Pressing confirm
 * closes the dialog and then runs the caller's callback. onStart sizes the window and turns off
 * back-key and outside-touch cancelling.
 */
package app.bulletin

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import app.ui.dialog.TransparentStatusDialog
import app.common.CoroutineLauncher
import app.common.DateUtils
import app.common.EventTracker
import app.common.ToastUtil
import app.common.UserSession
import app.common.setOnClick
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import app.log.Logger
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.VipInfoBean
import kotlinx.coroutines.GlobalScope

/**
 * VIP开会员成功提示弹窗
 */
class VipChargeSuccessDialog(
    ctx: Context,
    /**
     * 首充或续费
     */
    val type: Int,
    /**
     * 支付渠道
     */
    val chargeChannel: Int,
    /**
     * 商品类型
     */
    val saleLabel: String,
    /**
     * 商品选择
     */
    val choice: String,
    /**
     * 来源
     */
    val source: String,
    val dissmiss: (() -> Unit)
) : TransparentStatusDialog(ctx) {

    companion object {
        const val TYPE_FIRST_CHARGE = 0
        const val TYPE_CONTINUE_CHARGE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_vip_charge_success)
        findViewById<TextView>(R.id.tv_confirm).setOnClick {
            // The dialog closes first, so the callback runs once it is already dismissed.
            dismiss()
            dissmiss()
        }
        // Only channels 1 and 2 have labels; any other value gives an empty string, which is still
        // sent as the event's "type" value.
        val payChannel = when (chargeChannel) {
            1 -> "微信支付"
            2 -> "支付宝支付"
            else -> ""
        }
        // A type other than the two constants sets no text and logs no event, so the layout's own
        // text stays.
        when (type) {
           TYPE_FIRST_CHARGE -> {
               findViewById<TextView>(R.id.tv_title).text = "恭喜成为"
               findViewById<TextView>(R.id.tv_tips).text = "守护全世界最好的TA~"
               EventTracker.onEvent("VIP.Purchase.MemberPopup.IM","type",payChannel,"salelabel",saleLabel,"choice",choice,"source",source)

           }
           TYPE_CONTINUE_CHARGE -> {
               findViewById<TextView>(R.id.tv_title).text = "续费成功"
               fetchVipLimitTime()
               EventTracker.onEvent("VIP.Purchase.RenewPopup.IM","type",payChannel,"salelabel",saleLabel,"choice",choice,"source",source)
           }
        }
    }

    private fun fetchVipLimitTime() {
        CoroutineLauncher.launch(GlobalScope, onError = ::logException) {
            // With no main bean or no pairId, the coroutine ends quietly and the tip line is left
            // as it is.
            val pairId = UserSession.getMainBean()?.pairId ?: return@launch
            val response = ServiceManager.api.getVipInfo(pairId)
            ResponseUtil.executeResponse(
                response,
                { bean ->
                    UserSession.AccountStore.saveVipInfo(bean)
                    showExpireTips(bean)
                },
                ::logError
            )
        }
    }

    /**
     * Exceptions from the coroutine are shown as a toast of the exception text; API failure
     * messages go to logError, which both shows and logs them.
     */
    private fun logException(e: Exception) {
        ToastUtil.show(e.toString())
    }

    private fun logError(msg: String) {
        ToastUtil.show(msg)
        Logger.error("个人中心获取会员信息失败 getVipInfo=====$msg")
    }


    private fun showExpireTips(vipInfoBean: VipInfoBean) {
        // expire_time is multiplied by 1000, so a value of 1700000000 is passed on as
        // 1700000000000.
        findViewById<TextView>(R.id.tv_tips).text = "有效期延长至${DateUtils.formatDateDot(vipInfoBean.expire_time * 1000)}到期"
    }

    override fun onStart() {
        super.onStart()
        val window = window ?: return
        val params = window.attributes
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = wm.defaultDisplay
        // The width is 85% of the default display width, so a 1080 px wide screen gives 918 px.
        params.width = (defaultDisplay.width * 0.85f).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        params.dimAmount = 0.6f
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
