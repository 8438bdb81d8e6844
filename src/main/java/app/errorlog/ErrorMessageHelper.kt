/*
 * Builds an error report from the session, the device and the network state, and queues it in the
 * list returned by UserSession.uploadError(). It then uploads the report in a background
 * coroutine. On success the report is removed from that list; on a failed upload the list is
 * passed to saveUploadError, and uploadLocalErrors later resends the queued entries one coroutine
 * each.
 */
package app.errorlog

import android.content.Context
import android.os.Build
import app.common.UserSession
import app.common.launchTask
import base.util.NetworkUtil
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import app.log.Logger
import com.solnevik.icloser.bean.UploadErrorMessageReqBean
import kotlinx.coroutines.GlobalScope

/**
 * The private constructor means callers reach the helper only through instance.
 */
class ErrorMessageHelper private constructor() {

    companion object {
        /**
         * These codes are passed in as platForm and stored in the report's type field.
         */
        const val TYPE_AGORA = 1
        const val TYPE_ALIPAY = 2
        const val TYPE_HX = 3
        const val TYPE_LOGIN = 4
        const val TYPE_MAP = 5
        const val TYPE_UMENG = 6
        const val TYPE_VIDEO_PLAYER = 7
        const val TYPE_WECHAT = 8

        /**
         * The helper is created once, on first access, with the lazy initialisation synchronized.
         */
        val instance: ErrorMessageHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ErrorMessageHelper() }
    }

    /**
     * 上传第三方库报错日志
     */
    fun uploadError(context: Context?, platForm: Int, code: String? = "", message: String? = "") {
        // A null context skips everything, including queueing, because netType needs it.
        context?.let {
            val bean = UploadErrorMessageReqBean().apply {
                uid = UserSession.AccountStore.userId
                device = UserSession.AccountStore.deviceId
                type = platForm
                this.code = code
                this.message = message
                model = Build.MODEL
                sys = Build.VERSION.RELEASE
                version = "2.3.3"
                net = NetworkUtil.netType(it)
                // Seconds since the epoch, truncated to Int.
                time = (System.currentTimeMillis() / 1000).toInt()
            }
            // If the session returns no list, the report is neither queued nor uploaded.
            val errorList = UserSession.uploadError()
            if (errorList != null) {
                if (!errorList.contains(bean)) {
                    errorList.add(bean)
                }
                GlobalScope.launchTask {
                    runCatching {
                        // On success the bean leaves the shared list; on failure it stays, and the
                        // list is passed to saveUploadError.
                        ResponseUtil.executeResponseError(ServiceManager.api.uploadErrorMessage(bean), {
                            errorList.remove(bean)
                        }, { code, errorMsg ->
                            UserSession.saveUploadError(errorList)
                            Logger.log(javaClass.name, "错误日志上传失败, errorMsg:$errorMsg, code:$code")
                        })
                    }
                }
            }
        }
    }


    /**
     * 上传本地存储的日志
     */
    fun uploadLocalErrors() {
        // Failures here are only logged, so the entry stays in the list for the next call.
        UserSession.uploadError()?.let { errors ->
            if (errors.isEmpty()) return
            errors.forEach { error ->
                error?.let { bean ->
                    GlobalScope.launchTask {
                        // runCatching keeps exceptions from the request out of the coroutine.
                        runCatching {
                            ResponseUtil.executeResponseError(ServiceManager.api.uploadErrorMessage(bean), {
                                errors.remove(bean)
                            }, { code, errorMsg ->
                                Logger.log(javaClass.name, "错误日志上传失败, errorMsg:$errorMsg, code:$code")
                            })
                        }
                    }
                }
            }
        }
    }
}
