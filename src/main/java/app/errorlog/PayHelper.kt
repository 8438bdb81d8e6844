/*
 * Starts a paid order through WeChat Pay or Alipay and handles the result. launchOrder and
 * launchOrderNew ask the server for an order and dismiss the loading dialog held in the shared
 * Ref. They then pass the order to payWechat or payAlipay, or show the server's message. After
 * Alipay returns, payAlipay asks the server for the order status and hands it to handleApiData.
 * handleApiData refreshes the stored main bean and shows a membership dialog or a gold toast.
 */
package app.errorlog

import android.app.Activity
import android.content.Context
import android.net.Uri
import app.bulletin.VipChargeSuccessDialog
import app.common.CoroutineLauncher
import app.http.repository.Repository
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.solnevik.icloser.bean.PayOrderBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.GlobalScope
import app.bulletin.LoadingDialog
import app.common.ToastUtil
import app.common.UserSession
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import app.log.Logger
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PayHelper {

    suspend fun launchOrder(
        paywayId: Int,
        productCode: String,
        payType: Int,
        loadingViewGlobal: Ref.ObjectRef<LoadingDialog?>,
        context: Context,
        ) {
        // Stops before any request when the session has no main bean.
        val mainBean = UserSession.getMainBean() ?: return
        // The channel falls back to an empty string when the app reports none.
        ServiceManager.api.createOrder(
            paywayId,
            mainBean.pairId,
            productCode,
            payType,
            CloserApp.instance.channel() ?: ""
        ).let { apiResponse ->
            ResponseUtil.executeResponse(apiResponse, { data ->
                val dialog = loadingViewGlobal.element
                // The dialog is read from the Ref when the response arrives, so a dialog the
                // caller stored after the call began is the one dismissed.
                dialog?.dismiss()
                // paywayId picks the wallet: 1 is WeChat and 2 is Alipay; any other value only
                // closes the dialog.
                when (paywayId) {
                    1 -> {
                        // 微信
                        val wechatOrder = data.wechat
                        if (wechatOrder != null) {
                            payWechat(wechatOrder)
                        }
                    }
                    2 -> {
                        // 支付宝
                        val alipayOrder = data.alipay
                        // Only a non-empty order string is paid; null or empty gives neither
                        // payment nor message.
                        if (alipayOrder?.isNotEmpty() == true) {
                            payAlipay(context, data.alipay!!)
                        }
                    }
                    else -> {}
                }
            }, { msg ->
                val dialog = loadingViewGlobal.element
                dialog?.dismiss()
                ToastUtil.show(msg)
            })
        }
    }

    /**
     * Usable wherever an (Exception) -> Unit handler is expected; it ignores the exception's
     * details, closes the current loading dialog and shows a generic failure toast.
     */
    class PayFailureCallback(private val loadingViewGlobal: Ref.ObjectRef<LoadingDialog?>) :
        (Exception) -> Unit {
        override fun invoke(error: Exception) {
            val dialog = loadingViewGlobal.element
            dialog?.dismiss()
            ToastUtil.show("开通失败，请重试")
        }
    }

    /**
     * With useNew, paywayId picks the endpoint: 1 calls getOrderStatus and any other value calls
     * getPayOrder. Without useNew, createNewOrder is called and payType picks the wallet. Requests
     * run in the caller's context, and handling switches to the main thread because it touches
     * dialogs and toasts.
     */
    suspend fun launchOrderNew(
        useNew: Boolean, paywayId: Int, payType: Int,
        productCode: String,
        loadingViewGlobal: Ref.ObjectRef<LoadingDialog?>, context: Context,
    ) {
        if (useNew) {
            // 新版本
            val mainBean = UserSession.getMainBean()
            val apiResponse = when (paywayId) {
                1 -> {
                    ServiceManager.api.getOrderStatus(mainBean?.userId!!, payType, productCode)

                }
                else -> {
                    ServiceManager.api.getPayOrder(mainBean?.userId!!, payType, productCode)
                }
            }
            withContext(Dispatchers.Main){
                val dialog = loadingViewGlobal.element
                dialog?.dismiss()
                // Success needs status 200 and non-null data; anything else shows msg when it is
                // non-empty and logs it either way.
                if (apiResponse.status == 200 && apiResponse.data != null) {
                    when (paywayId) {
                        1 -> {
                            // Only payType 2 acts here; for example, paywayId 1 with payType 1
                            // just closes the dialog.
                            if (payType == 2) {
                                handleApiData(context, apiResponse.data!!)
                            }
                        }
                        else -> {
                            // 支付宝
                            if (payType == 2) {
                                // The Alipay order string comes from the link field of the JSON
                                // data.
                                val alipayUrl = apiResponse.data!!.getString("link")
                                if (alipayUrl?.isNotEmpty() == true) {
                                    payAlipay(context, alipayUrl)
                                }
                            }
                        }
                    }
                } else {
                    if (apiResponse.msg.isNotEmpty()) {
                        ToastUtil.show(apiResponse.msg)
                    }
                    Logger.log("launchOrderNew contract error:${apiResponse.msg}")
                }
            }
        } else {
            // 老版本
            val mainBean = UserSession.getMainBean()
            val apiResponse = ServiceManager.api.createNewOrder(
                payType,
                mainBean?.userId!!,
                productCode,
                CloserApp.instance.channel() ?: ""
            )
            withContext(Dispatchers.Main){
                val dialog = loadingViewGlobal.element
                dialog?.dismiss()
                if (apiResponse.status == 200 && apiResponse.data != null) {
                    // In this branch payType, not paywayId, chooses the wallet.
                    when (payType) {
                        1 -> {
                            // 微信
                            val wechatOrder = apiResponse.data!!.wechat
                            if (wechatOrder != null) {
                                payWechat(wechatOrder)
                            }
                        }
                        2 -> {
                            // 支付宝
                            val alipayOrder = apiResponse.data!!.alipay
                            if (alipayOrder?.isNotEmpty() == true) {
                                payAlipay(context, apiResponse.data!!.alipay!!)
                            }
                        }
                        else -> {}
                    }
                } else {
                    if (apiResponse.msg.isNotEmpty()) {
                        ToastUtil.show(apiResponse.msg)
                    }
                    Logger.log("launchOrderNew getPayOrder error:${apiResponse.msg}")
                }
            }
        }
    }

    /** WeChat Pay with the server's order; without WeChat on the device, it says so. */
    fun payWechat(order: PayOrderBean.WechatOrder) {
        val api = WXAPIFactory.createWXAPI(CloserApp.context, order.appid)
        // Returns after the toast, so the app is not registered and no request is sent.
        if (!api.isWXAppInstalled) return ToastUtil.show("请先安装微信")
        api.registerApp(order.appid)
        api.sendReq(PayReq().apply {
            appId = order.appid
            partnerId = order.partnerid
            prepayId = order.prepayid
            packageValue = order.packageValue
            nonceStr = order.noncestr
            timeStamp = order.timestamp
            sign = order.sign
        })
    }

    /** Alipay with the server's order string; once Alipay returns, the server tells whether the order is paid. */
    fun payAlipay(context: Context, orderInfo: String) {
        // Prefixing ? lets Uri read the order string as a query, so a=1&product_code=P1 yields P1;
        // a missing key yields an empty string.
        val productCode = Uri.parse("?$orderInfo").getQueryParameter("product_code") ?: ""
        // Read on the calling thread, before the coroutine starts.
        val userId = UserSession.AccountStore.userId
        CoroutineLauncher.launch(GlobalScope, {
            // payV2 waits until Alipay finishes and needs an Activity, so any other context makes
            // the cast throw. Its result is ignored, and the status query with payType 2 decides
            // the outcome.
            PayTask(context as Activity).payV2(orderInfo, true)
            Repository.unwrapData(ServiceManager.api.getOrderStatus(userId, 2, productCode))
        }, { data -> data?.let { handleApiData(context, it) } }, { ToastUtil.show(it.message) })
    }

    /** An order's state from the server: paid, its gold or membership shows; else it is not finished. */
    fun handleApiData(context: Context, data: JSONObject) {
        // An unpaid order stops here with the unfinished message, and nothing is refreshed.
        if (!data.getBooleanValue("paid")) return ToastUtil.show(context.getString(R.string.pay_unfinished))
        // Kept so the dialog type and gold gained can be worked out from the refreshed bean.
        val before = UserSession.getMainBean()
        CoroutineLauncher.launch(GlobalScope, { Repository.getMatchStatus() }, { after ->
            after ?: return@launch
            // A null status stops quietly; otherwise the fresh bean is stored before anything is
            // shown.
            UserSession.saveMainBean(after)
            if (data.getString("kind") == "vip") {
                // vipExpireTime is in seconds, hence the times 1000. An expiry still after now
                // counts as a renewal; a past expiry, or no earlier bean (giving 0), counts as a
                // first charge.
                val type = if ((before?.vipExpireTime ?: 0) * 1000 > System.currentTimeMillis()) VipChargeSuccessDialog.TYPE_CONTINUE_CHARGE else VipChargeSuccessDialog.TYPE_FIRST_CHARGE
                VipChargeSuccessDialog(context, type, 2, data.getString("productCode") ?: "", "", "pay") {}.show()
            } else {
                // Gold gained is new minus old: 150 after 100 shows 50; with no earlier bean, the
                // whole balance counts.
                ToastUtil.showGoldToast("充值成功", 0, after.gold - (before?.gold ?: 0))
            }
        }, { ToastUtil.show(it.message) })
    }
}
