/*
 * Runs the app's ad-reward, ad-setting and piggy-bank coin requests for screens. Each request
 * starts a coroutine in GlobalScope on the main thread and shows a LoadingDialog. It sends the
 * request on the IO dispatcher, closes the dialog, and then either calls the caller's callback or
 * shows a toast. The only shared input is the logged-in user read from UserSession; the class
 * keeps no state of its own. saveNextPigTime passes a timestamp on to the shared countdown timer.
 */
package app.dress.view

import android.content.Context
import app.bulletin.LoadingDialog
import app.common.UserSession
import app.common.EventTracker
import app.common.SHA256Util
import app.common.ClickEffect
import app.common.ToastUtil
import app.http.api.ServiceManager
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.CoinPigBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoinBoxHelper {
    companion object {
        /**
         * Created lazily on first access; Kotlin's default synchronized lazy means concurrent
         * first calls still get one instance.
         */
        val instance: CoinBoxHelper by lazy { CoinBoxHelper() }
    }

    /**
     * Dismisses only when the context is a BaseActivity that is neither finishing nor destroyed;
     * for any other Context the dialog stays showing.
     */
    private fun dismissIfNotValid(context: Context, dialog: LoadingDialog) {
        if (context is BaseActivity) {
            if (!context.isFinishing && !context.isDestroyed) {
                dialog.dismiss()
            }
        }
    }

    /**
     * 获取广告奖励
     */
    fun getAdReward(context: Context, type: String, onSuccess: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val mLoadingDialog = LoadingDialog(context).apply { show() }
            val res = withContext(Dispatchers.IO) {
                // With no logged-in user the block yields null, so the caller takes the same
                // failure path as a failed request and shows the failure toast.
                if (UserSession.getMainBean() == null) {
                    dismissIfNotValid(context, mLoadingDialog)
                    return@withContext null
                }
                // Any exception thrown while building params or calling the API becomes null
                // through getOrNull.
                runCatching {
                    val params = LinkedHashMap<String, Any>()
                    params["type"] = type
                    // A missing user id falls back to an empty string, both here and in the signed
                    // string below.
                    params["user_id"] = UserSession.getMainBean()?.userId ?: ""
                    params["create_time"] = System.currentTimeMillis() / 1000
                    params["client"] = "android"
                    // Signs type, user id, seconds and client joined by underscores, e.g. type
                    // "video", user "42", time 1000 hashes "video_42_1000_android".
                    params["sign"] = SHA256Util.getSHA256("${type}_${UserSession.getMainBean()?.userId ?: ""}_${System.currentTimeMillis() / 1000}_android")
                    ServiceManager.api.getAdReward(params)
                }.getOrNull()
            }
            if (res == null) {
                dismissIfNotValid(context, mLoadingDialog)
                ToastUtil.show("获取失败，请稍后再试")
                return@launch
            }
            dismissIfNotValid(context, mLoadingDialog)
            // Exceptions from the callback or the toast are swallowed here.
            runCatching {
                // Success needs both status 200 and non-null data; otherwise the server's msg is
                // shown.
                if (res.status == 200 && res.data != null) {
                    onSuccess.invoke()
                } else {
                    ToastUtil.show(res.msg)
                }
            }
        }
    }

    /**
     * 获取广告配置
     */
    fun getAdSetting(context: Context, onSuccess: (CoinPigBean) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val mLoadingDialog = LoadingDialog(context).apply { show() }
            val res = withContext(Dispatchers.IO) {
                if (UserSession.getMainBean() == null) {
                    dismissIfNotValid(context, mLoadingDialog)
                    return@withContext null
                }
                runCatching {
                    // pairId is read only after the null check above has returned early for a
                    // missing user.
                    ServiceManager.api.getAdSetting(UserSession.getMainBean()!!.pairId)
                }.getOrNull()
            }
            if (res == null) {
                dismissIfNotValid(context, mLoadingDialog)
                ToastUtil.show("获取失败，请稍后再试")
                return@launch
            }
            dismissIfNotValid(context, mLoadingDialog)
            runCatching {
                if (res.status == 200 && res.data != null) {
                    onSuccess.invoke(res.data)
                } else {
                    ToastUtil.show(res.msg)
                }
            }
        }
    }

    /**
     * 获取储钱罐金币
     */
    fun getPigCoin(context: Context, double: Int, onSuccess: (countDownTime: Long, gold: Int) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val mLoadingDialog = LoadingDialog(context)
            // The click effect plays before the dialog appears, and only when the user's
            // click-effect setting is on.
            if (UserSession.isClickEffectOn()) {
                ClickEffect.play(context)
            }
            mLoadingDialog.show()
            val res = withContext(Dispatchers.IO) {
                if (UserSession.getMainBean() == null) {
                    dismissIfNotValid(context, mLoadingDialog)
                    return@withContext null
                }
                runCatching {
                    // pairId is sent as a string; double is passed through unchanged.
                    ServiceManager.api.getPigCoin(UserSession.getMainBean()!!.pairId.toString(), double)
                }.getOrNull()
            }
            if (res == null) {
                dismissIfNotValid(context, mLoadingDialog)
                ToastUtil.show("领取失败，请稍后重试")
                return@launch
            }
            dismissIfNotValid(context, mLoadingDialog)
            runCatching {
                // This response is read by JSON keys rather than typed fields; only status 200
                // logs the tracking event and reads data.
                if (res.getIntValue("status") == 200) {
                    EventTracker.onEvent("Home.PiggyBank.SUC")
                    val data = res.getJSONObject("data")
                    val current = data.getIntValue("gold")
                    val nextPigTime = data.getLongValue("nextPigTime")
                    val goldAdd = data.getIntValue("goldAdd")
                    // The callback receives nextPigTime first and the total gold second; goldAdd
                    // is used only for the toast.
                    onSuccess(nextPigTime, current)
                    ToastUtil.showGoldToast("恭喜获得", 0, goldAdd)
                } else {
                    val msg = res.getString("msg")
                    ToastUtil.show(msg)
                }
            }
        }
    }

    /**
     * 启动下一次开猪倒计时
     */
    fun saveNextPigTime(nextPigTime: Long) {
        // The value is passed straight to the shared timer and is not stored in this class.
        CoinBoxCountDownTimer.instance.startCountDown(nextPigTime)
    }
}
