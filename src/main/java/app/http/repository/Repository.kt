/*
 * Wraps calls to ServiceManager.api in suspend functions. Most of them pass the BaseBean reply
 * through unwrapData, which returns its data on status 200 and throws with the server message on
 * any other status, so callers must catch exceptions. Several requests read the user id, device id
 * or platform from UserSession.AccountStore when they are made, and some fetched lists are written
 * back into UserSession. getPetInfo and getPetStoreList return the raw BaseBean unchecked, while
 * pushInit and fetchMain report through callbacks instead of return values.
 */
package app.http.repository

import androidx.collection.ArrayMap
import app.common.CoroutineLauncher
import app.common.UserSession
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import com.solnevik.icloser.bean.BaseBean
import com.solnevik.icloser.bean.DressBean
import com.solnevik.icloser.bean.HeartGoldChangeBean
import com.solnevik.icloser.bean.MainBean
import com.solnevik.icloser.bean.MoodBean
import com.solnevik.icloser.bean.NewYearCoinBean
import com.solnevik.icloser.bean.NewYearPlanStatusBean
import com.solnevik.icloser.bean.PetInfoBean
import com.solnevik.icloser.bean.PetStoreBean
import com.solnevik.icloser.bean.ReasonBean
import com.solnevik.icloser.bean.SendActionBean
import com.solnevik.icloser.bean.StickyInfo
import com.solnevik.icloser.bean.StickyTemplateInfo
import com.solnevik.icloser.bean.UpdateBean
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.GlobalScope
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object Repository {

    suspend fun inputInviteCode(code: String): HeartGoldChangeBean? {
        return unwrapData(ServiceManager.api.inputInviteCode(code))
    }

    /** The couple's home scene. */
    suspend fun getDressList(): ArrayList<DressBean>? = unwrapData(ServiceManager.api.getDressList())

    /** Keeps the home scene as it is now: its items and their places. */
    suspend fun updateDress(list: List<DressBean>): Boolean? = unwrapData(ServiceManager.api.updateDress(Gson().toJson(list)))

    /** The own figure rests (0) or works (1). */
    suspend fun sendStatus(status: Int): Boolean? = unwrapData(ServiceManager.api.sendStatus(status))

    suspend fun getReasonList(): ArrayList<ReasonBean>? {
        // The list is saved only when data is non-null, because ?.also skips a null; the same list
        // object is both saved and returned.
        return unwrapData(ServiceManager.api.getReasonList())?.also { UserSession.saveReasonList(it) }
    }

    suspend fun unBind(): Boolean? {
        // The user id is read from AccountStore each time the call is made, not cached here.
        val userId = UserSession.AccountStore.userId
        return unwrapData(ServiceManager.api.unBind(userId))
    }

    suspend fun checkVersion(): UpdateBean? {
        return unwrapData(ServiceManager.api.checkVersion())
    }

    suspend fun getEmotionList(): ArrayList<MoodBean>? {
        return unwrapData(ServiceManager.api.getEmotionList())?.also { UserSession.saveMoodList(it) }
    }

    suspend fun uploadImg(file: File): String? {
        // The media type is fixed to image/jpg whatever the file holds; the image goes in a part
        // named "file", and the user id goes in a separate form field.
        val requestFile: RequestBody = file.asRequestBody("image/jpg".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val userId: RequestBody = UserSession.AccountStore.userId.toRequestBody(MultipartBody.FORM)
        return unwrapData(
            ServiceManager.api.uploadImg(
                userId, part
            )
        )
    }

    suspend fun sendAction(state: Int): SendActionBean? {
        val userId = UserSession.AccountStore.userId
        return unwrapData(ServiceManager.api.sendAction(state, userId))
    }

    suspend fun getNewYearCoinActivity(): NewYearCoinBean? {
        val userId = UserSession.AccountStore.userId
        // With no stored user id no request is sent and null comes back, the same result as a
        // reply with no data, so callers cannot tell the two apart.
        return if (userId.isNotEmpty()) {
            unwrapData(ServiceManager.api.getNewYearCoinActivity(userId))
        } else {
            null
        }
    }

    suspend fun getNewYearPlanStatus(): NewYearPlanStatusBean? {
        val userId = UserSession.AccountStore.userId
        return if (userId.isNotEmpty()) {
            unwrapData(ServiceManager.api.getNewYearPlanStatus(userId))
        } else {
            null
        }
    }

    suspend fun getNoteList(pairId: Int): ArrayList<StickyInfo>? {
        return unwrapData(ServiceManager.api.getNoteList(pairId))
    }

    suspend fun getMatchStatus(): MainBean? {
        return unwrapData(ServiceManager.api.getMatchStatus())
    }

    suspend fun getMemoTemplates(): ArrayList<StickyTemplateInfo>? {
        // The templates are stored in AccountStore only when data is non-null.
        return unwrapData(ServiceManager.api.getMemoTemplates())?.also { UserSession.AccountStore.saveStickyTemplates(it) }
    }

    suspend fun getBubbleWords(): List<String>? {
        return unwrapData(ServiceManager.api.getBubbleWords())
    }

    /**
     * The return type is inferred from the data type of the api method's BaseBean.
     */
    suspend fun getNewYearHomeButton() = unwrapData(ServiceManager.api.getNewYearHomeButton())


    suspend fun login(map: ArrayMap<String, Any>): MainBean? {
        val accountStore = UserSession.AccountStore
        // The caller's map is changed in place: existing deviceid and platform keys are
        // overwritten, and the map still holds them after the call.
        map["deviceid"] = accountStore.deviceId
        map["platform"] = accountStore.platform
        return unwrapData(ServiceManager.api.login(map))
    }

    suspend fun changeLoveTime(map: MutableMap<String, Any>): Boolean? {
        return unwrapData(ServiceManager.api.changeLoveTime(map))
    }

    suspend fun uploadPushToken(token: String) : Boolean? {
        return unwrapData(ServiceManager.api.uploadPushToken(token))
    }

    suspend fun reportPush(pushType: String) : Boolean? {
        return unwrapData(ServiceManager.api.reportPush(pushType))
    }

    suspend fun deletePushToken(): Boolean? {
        return unwrapData(ServiceManager.api.deletePushToken())
    }

    /**
     * A null return means status 200 with no data, not failure. For example, status 500 with msg
     * "x" throws Exception("x").
     */
    fun <T> unwrapData(baseBean: BaseBean<T>): T? {
        return if (baseBean.status == 200) {
            baseBean.data
        } else {
            throw Exception(baseBean.msg)
        }
    }

    suspend fun pushInit(
        pairId: Int,
        map: MutableMap<String, Any>,
        result: (Boolean) -> Unit
    ) {
        // If the request itself throws, the function returns at once and result is never invoked.
        val response = try {
            ServiceManager.api.pushInit(pairId, map)
        } catch (e: Exception) {
            return
        }

        // ResponseUtil picks which callback runs. Any exception from it or from the callbacks is
        // swallowed, so the caller never sees one.
        try {
            ResponseUtil
                .executeResponse(
                    response,
                    { result(true) },
                    { result(false) }
                )
        } catch (e: Exception) {
            // push registration failures are ignored
        }
    }

    suspend fun deleteMemo(map: ArrayMap<String, Any>): Boolean? {
        return unwrapData(ServiceManager.api.deleteMemo(map))
    }

    suspend fun getPetInfo(userId: String, pairId: String): BaseBean<PetInfoBean> {
        // No unwrapData here, so status is not checked, and the caller must inspect status itself.
        val map = mapOf(
            "userid" to userId, "pairid" to pairId
        )
        return ServiceManager.api.getPetInfo(map)
    }

    suspend fun getPetStoreList(
        userId: String, pairId: String, pageNumber: Int
    ): BaseBean<PetStoreBean> {
        // The page size is fixed at 50, and pageNumber is passed through unchanged.
        val map = mapOf(
            "userid" to userId,
            "pairid" to pairId,
            "pageNum" to pageNumber,
            "pageSize" to 50
        )
        return ServiceManager.api.getPetStoreList(map)
    }

    fun fetchMain(
        map: ArrayMap<String, Any>,
        onSuccess: (MainBean) -> Unit,
        onError: (String) -> Unit
    ) {
        // The caller's map gets its userid key overwritten before the coroutine starts.
        map["userid"] = UserSession.AccountStore.userId
        // Runs in GlobalScope, so the request outlives any caller that stops waiting. A thrown
        // exception reaches onError as its message, or as an empty string when the message is
        // null.
        CoroutineLauncher.launch(
            context = GlobalScope,
            onError = { onError(it.message ?: "") },
            block = {
                val mainBean = unwrapData(ServiceManager.api.updateUserInfo(map))
                if (mainBean != null) {
                    onSuccess(mainBean)
                } else {
                    // Status 200 with null data is reported through onError with an empty message,
                    // the same form as an exception that has no message.
                    onError("")
                }
            }
        )
    }

    /**
     * The map values may be null, and the map is sent as given.
     */
    suspend fun operatorMemo(map: ArrayMap<String, Any?>): Boolean? {
        return unwrapData(ServiceManager.api.operatorMemo(map))
    }

}
