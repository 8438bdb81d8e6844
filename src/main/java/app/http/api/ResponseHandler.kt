/*
 * Sends a response to either a success callback or an optional failure callback.
 */
package app.http.api

import com.solnevik.icloser.bean.BaseBean

object ResponseHandler {
    inline fun <T : Any> handleResponse(
        response: BaseBean<T>,
        successBlock: (data: T) -> Unit,
        noinline failBlock: ((msg: String) -> Unit)? = null
    ) {
        // A 200 status with null data still counts as failure; if failBlock is null, a failure is
        // silently ignored.
        if (response.status == 200 && response.data != null)
            successBlock(response.data)
        else
            failBlock?.invoke(response.msg)
    }
}
