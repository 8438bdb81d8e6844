/*
 * Sends an unbind request on behalf of the activity currently in front, through one shared
 * instance. The request runs in that activity's lifecycle scope, and the follow-up block then
 * hides the loading indicator and either reports the unbound state or shows a toast.
 */
package app.errorlog

import androidx.lifecycle.lifecycleScope
import app.common.ActivityHolder
import app.log.Logger
import app.common.CoroutineLauncher
import app.common.ErrorReporter
import app.common.ToastUtil
import app.http.repository.Repository

class WebHttpHelper private constructor() {

    companion object {

        val instance: WebHttpHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WebHttpHelper() }
    }

    fun unBind() {
        Logger.log("LogUtil", "========解除匹配========WebHttpHelper unBind")
        // Nothing happens when there is no current activity.
        ActivityHolder.currentActivity()?.also { activity ->
            var boolean: Boolean? = false
            CoroutineLauncher.launch(activity.lifecycleScope, {
                boolean = Repository.unBind()
            }, {
                if (boolean == true) {
                    activity.hideLoading()
                    ErrorReporter.onUnbound(activity)
                } else {
                    activity.hideLoading()
                    ToastUtil.show("网络连接超时，请稍后再试")

                }
            }, {})
        }
    }

}
