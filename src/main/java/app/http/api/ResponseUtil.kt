/*
 * Routes a BaseBean response to caller callbacks, choosing by whether status equals 200 and
 * whether data is null. Each callback is launched on GlobalScope with the Main dispatcher, so it
 * runs asynchronously on the main thread, not inside the caller's call.
 */
package app.http.api

import com.solnevik.icloser.bean.BaseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

//统一接口数据处理
object ResponseUtil {

    fun <T : Any> executeResponse(
        response: BaseBean<T>,
        successBlock: (data: T) -> Unit,
        errorBlock: ((msg: String) -> Unit)? = null,
        nullDataBlock: (() -> Unit)? = null
    ) {
        if (response.status == 200) {
            GlobalScope.launch(Dispatchers.Main) {
                // Status 200 with null data goes to nullDataBlock instead; leaving that block null
                // makes this case silent.
                if (response.data != null)
                    successBlock(response.data)
                else
                    nullDataBlock?.invoke()
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                errorBlock?.invoke(response.msg)
            }
        }
    }

    fun <T : Any> executeResponseError(
        response: BaseBean<T>,
        successBlock: (data: T?) -> Unit,
        errorBlock: ((status: Int, msg: String) -> Unit)? = null
    ) {
        if (response.status == 200) {
            GlobalScope.launch(Dispatchers.Main) {
                // Here status 200 with null data invokes nothing.
                if (response.data != null)
                    successBlock(response.data)
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                // Any non-200 status, such as 404, reaches errorBlock as (404, msg).
                errorBlock?.invoke(response.status, response.msg)
            }
        }
    }
}
