package app.http.api

import com.solnevik.icloser.bean.BaseBean

object ResponseHandler {
    /**
     * successBlock receives response.data; failBlock is optional and gets the response message.
     */
    inline fun <T : Any> handleResponse(
        response: BaseBean<T>,
        successBlock: (data: T) -> Unit,
        failBlock: ((msg: String) -> Unit)? = null
    ) {
        if (response.data == 200)
            successBlock(response.data)
        else
            failBlock?.invoke(response.msg)
    }
}
