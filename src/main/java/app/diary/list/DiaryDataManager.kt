package app.diary.list

import androidx.lifecycle.MutableLiveData
import app.common.CoroutineLauncher
import app.common.ToastUtil
import app.common.UserSession
import app.http.api.ServiceManager
import app.http.repository.Repository
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.bean.DiaryListItemBean
import com.solnevik.icloser.bean.DiaryListItemContentBean
import com.solnevik.icloser.bean.ReasonBean
import kotlinx.coroutines.GlobalScope

/** The couple's diary as the server keeps it, month by month. */
class DiaryDataManager private constructor() {

    /** The month (yyyy-MM) last loaded and its days. */
    val monthLiveData = MutableLiveData<Pair<String, List<DiaryListItemBean>>>()

    /**
     * The reply is paired with the month requested, so observers can tell which month they got.
     * The latest reply to arrive wins.
     */
    fun refreshMonth(month: String) {
        CoroutineLauncher.launch(GlobalScope, { Repository.unwrapData(ServiceManager.api.getDiaryList(month)) }, {
            // A null data list becomes an empty one.
            monthLiveData.value = month to it.orEmpty()
        }, { ToastUtil.show(it.message) })
    }

    /** The pictures of a saved entry, from the list the editor sent. */
    fun parseImages(array: JSONArray): ArrayList<DiaryListItemContentBean.ImageBean> = array.mapTo(ArrayList()) {
        // Each entry must be a JSON object, otherwise the cast throws. Missing keys read as null,
        // false or 0.
        val image = it as JSONObject
        DiaryListItemContentBean.ImageBean().apply {
            url = image.getString("image")
            illegal = image.getBooleanValue("illegal")
            width = image.getIntValue("width")
            height = image.getIntValue("height")
        }
    }

    /** The partner's reaction to an entry; the error gives the server's status (404: the entry is gone). */
    fun applyReason(reasonId: String, diaryId: String, onSuccess: () -> Unit, onError: (Int) -> Unit) {
        CoroutineLauncher.launch(GlobalScope, { ServiceManager.api.applyReason(reasonId, diaryId) }, {
            // On any status other than 200, onError receives the status before the server's
            // message is toasted.
            if (it.status == 200) onSuccess() else onError(it.status).also { _ -> ToastUtil.show(it.msg) }
        }, { ToastUtil.show(it.message) })
    }

    /** The reasons (and the room's emojis) as last fetched. */
    fun getReasonList(): List<ReasonBean> = UserSession.getReasonList()

    fun fetchReasonList(onResult: (List<ReasonBean>) -> Unit) {
        // A null reply gives an empty list. On failure onResult is never called; only a toast
        // shows.
        CoroutineLauncher.launch(GlobalScope, { Repository.getReasonList() }, { onResult(it.orEmpty()) }, { ToastUtil.show(it.message) })
    }

    fun deleteDiary(diaryId: String, onSuccess: () -> Unit) {
        // Success ignores the reply's data.
        CoroutineLauncher.launch(GlobalScope, { Repository.unwrapData(ServiceManager.api.deleteDiary(diaryId)) }, { onSuccess() }, { ToastUtil.show(it.message) })
    }

    companion object {
        @JvmField
        val instance = DiaryDataManager()
    }
}
