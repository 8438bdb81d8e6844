/*
 * Keeps one shared helper for CP orders: list data sits in a LiveData that updateCpddList posts
 * to, while deleteCpdd and makeCp send requests from GlobalScope and show a toast on network
 * failure or an error response.
 */
package app.zendatro

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.common.ActivityHolder
import app.common.ErrorReporter
import app.common.ToastUtil
import app.common.launch
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.CpddListBean
import kotlinx.coroutines.GlobalScope

/**
 * cp单作处理管理类
 */
class CpddHelper {

    companion object {
        /**
         * Created lazily on first access, and lazy's default locking keeps it to one instance
         * across threads.
         */
        val instance: CpddHelper by lazy { CpddHelper() }
    }

    /**
     * cp单列表数据
     */
    var cpddListData = MutableLiveData<List<CpddListBean>>()


    /**
     * 删除Cp单
     */
    fun deleteCpdd(onSuccess: () -> Unit) {
        GlobalScope.launch(errorBlock = { ToastUtil.show("网络请求失败，请重试") }) {
            val response = ServiceManager.api.deleteCpdd()
            ResponseUtil.executeResponse(response, { onSuccess.invoke() }, { ToastUtil.show(it) })
        }
    }

    /**
     * 接单
     */
    fun makeCp(context: Context, cpId: String) {
        GlobalScope.launch(errorBlock = { ToastUtil.show("网络请求失败，请重试") }) {
            val response = ServiceManager.api.makeCp(cpId)
            ResponseUtil.executeResponse(response, {
                // The context must be a BaseActivity, or the cast below throws after the report is
                // made.
                ErrorReporter.ReporterHolder.report(context, it)
                (context as BaseActivity).finish()
                ActivityHolder.finishAll()
            }, { ToastUtil.show(it) })
        }
    }


    /**
     * 发布新的cp单列表
     */
    fun updateCpddList(list: List<CpddListBean>) {
        // postValue can be called from any thread, and several posts made before observers run
        // collapse to the last list.
        cpddListData.postValue(list)
    }

}
