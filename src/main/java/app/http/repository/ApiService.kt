package app.http.repository

import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.bean.BarrageDefaultBean
import com.solnevik.icloser.bean.BaseBean
import com.solnevik.icloser.bean.UploadErrorMessageReqBean
import com.solnevik.icloser.bean.CoinPigBean
import com.solnevik.icloser.bean.CpddListBean
import com.solnevik.icloser.bean.LocationInfoBean
import com.solnevik.icloser.bean.DiaryListItemBean
import com.solnevik.icloser.bean.DressBean
import com.solnevik.icloser.bean.GoldChargeListBean
import com.solnevik.icloser.bean.PayOrderBean
import com.solnevik.icloser.bean.HeartGoldChangeBean
import com.solnevik.icloser.bean.MainBean
import com.solnevik.icloser.bean.MoodBean
import com.solnevik.icloser.bean.NewYearCoinBean
import com.solnevik.icloser.bean.NewYearPlanStatusBean
import com.solnevik.icloser.bean.PetHandleBean
import com.solnevik.icloser.bean.PetHandleEffectsBean
import com.solnevik.icloser.bean.PetInfoBean
import com.solnevik.icloser.bean.PetStoreBean
import com.solnevik.icloser.bean.ReasonBean
import com.solnevik.icloser.bean.SendActionBean
import com.solnevik.icloser.bean.StickyInfo
import com.solnevik.icloser.bean.StickyTemplateInfo
import com.solnevik.icloser.bean.UpdateBean
import com.solnevik.icloser.bean.VipInfoBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The app server's API; every request also carries the user's token and id as headers (ApiClient). */
interface ApiService {

    @FormUrlEncoded
    @POST("api/user/login")
    suspend fun login(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<MainBean>

    @FormUrlEncoded
    @POST("api/user/update-user-info")
    suspend fun updateUserInfo(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<MainBean>

    /**
     * A null inviteMsg is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/pair/match")
    suspend fun match(@Field("code") code: String, @Field("invitemsg") inviteMsg: String?): BaseBean<MainBean>

    @GET("api/pair/cpdd-list")
    suspend fun getCpddList(): BaseBean<ArrayList<CpddListBean>>

    @GET("api/pair/match-status")
    suspend fun getMatchStatus(): BaseBean<MainBean>

    /**
     * userid goes both in this field and in the header added by ApiClient.
     */
    @FormUrlEncoded
    @POST("api/pair/un-bind")
    suspend fun unBind(@Field("userid") userId: String): BaseBean<Boolean>

    @POST("api/pair/delete-cpdd")
    suspend fun deleteCpdd(): BaseBean<Any>

    @FormUrlEncoded
    @POST("api/pair/make-cp")
    suspend fun makeCp(@Field("cpid") cpId: String): BaseBean<MainBean>

    @FormUrlEncoded
    @POST("api/home/change-love-time")
    suspend fun changeLoveTime(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<Boolean>

    @FormUrlEncoded
    @POST("api/home/send-action")
    suspend fun sendAction(@Field("state") state: Int, @Field("userid") userId: String): BaseBean<SendActionBean>

    @GET("api/home/dress-list")
    suspend fun getDressList(): BaseBean<ArrayList<DressBean>>

    @FormUrlEncoded
    @POST("api/home/update-dress")
    suspend fun updateDress(@Field("dress") dress: String): BaseBean<Boolean>

    @FormUrlEncoded
    @POST("api/home/send-status")
    suspend fun sendStatus(@Field("status") status: Int): BaseBean<Boolean>

    @GET("api/home/bubble-words")
    suspend fun getBubbleWords(): BaseBean<List<String>>

    /**
     * BaseBean<JSONObject> replies are read by the fastjson converter; data is null when the
     * server omits it.
     */
    @GET("api/home/new-year-home-button")
    suspend fun getNewYearHomeButton(): BaseBean<JSONObject>

    @FormUrlEncoded
    @POST("api/coin/input-invite-code")
    suspend fun inputInviteCode(@Field("code") code: String): BaseBean<HeartGoldChangeBean>

    /**
     * This token field is separate from the "token" header on every request.
     */
    @FormUrlEncoded
    @POST("api/coin/receive-new-year-coin")
    suspend fun receiveNewYearCoin(@Field("token") token: String): BaseBean<Any>

    @GET("api/coin/new-year-coin-activity")
    suspend fun getNewYearCoinActivity(@Query("userid") userId: String): BaseBean<NewYearCoinBean>

    @GET("api/coin/new-year-plan-status")
    suspend fun getNewYearPlanStatus(@Query("userid") userId: String): BaseBean<NewYearPlanStatusBean>

    @FormUrlEncoded
    @POST("api/coin/ad-reward")
    suspend fun getAdReward(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<Any>

    @GET("api/coin/ad-setting")
    suspend fun getAdSetting(@Query("pairid") pairId: Int): BaseBean<CoinPigBean>

    /**
     * A bare JSONObject with no BaseBean envelope, so any status must be read from the object
     * itself.
     */
    @FormUrlEncoded
    @POST("api/coin/pig-coin")
    suspend fun getPigCoin(@Field("pairid") pairId: String, @Field("double") double: Int): JSONObject

    /**
     * Values are typed as nullable, but a null value still makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("api/diary/add-diary")
    suspend fun addDiary(@FieldMap map: MutableMap<String, @JvmSuppressWildcards Any?>): BaseBean<Any>

    /**
     * Both maps go into one form, so a key present in both is sent twice.
     */
    @FormUrlEncoded
    @POST("api/diary/add-diary")
    suspend fun addDiaryWithImages(@FieldMap map: MutableMap<String, @JvmSuppressWildcards Any?>, @FieldMap images: MutableMap<String, @JvmSuppressWildcards Any?>): BaseBean<Any>

    @GET("api/diary/diary-list")
    suspend fun getDiaryList(@Query("month") month: String): BaseBean<ArrayList<DiaryListItemBean>>

    @FormUrlEncoded
    @POST("api/diary/apply-reason")
    suspend fun applyReason(@Field("reasonid") reasonId: String, @Field("diaryid") diaryId: String): BaseBean<Any>

    @FormUrlEncoded
    @POST("api/diary/delete-diary")
    suspend fun deleteDiary(@Field("diaryid") diaryId: String): BaseBean<Any>

    @GET("api/upload/token")
    suspend fun getToken(): BaseBean<JSONObject>

    @GET("api/diary/reason-list")
    suspend fun getReasonList(): BaseBean<ArrayList<ReasonBean>>

    @GET("api/mood/emotion-list")
    suspend fun getEmotionList(): BaseBean<ArrayList<MoodBean>>

    @GET("api/memo/note-list")
    suspend fun getNoteList(@Query("pairid") pairId: Int): BaseBean<ArrayList<StickyInfo>>

    @GET("api/memo/memo-templates")
    suspend fun getMemoTemplates(): BaseBean<ArrayList<StickyTemplateInfo>>

    @FormUrlEncoded
    @POST("api/memo/delete-memo")
    suspend fun deleteMemo(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<Boolean>

    @FormUrlEncoded
    @POST("api/memo/operator-memo")
    suspend fun operatorMemo(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): BaseBean<Boolean>

    @POST("api/chat/report-talk-disappear")
    suspend fun reportTalkDisappear(): BaseBean<Boolean>

    @GET("api/vip/vip-info")
    suspend fun getVipInfo(@Query("pairid") pairId: Int): BaseBean<VipInfoBean>

    /**
     * A null timestamp drops the parameter from the URL.
     */
    @GET("api/shop/all-goods")
    suspend fun getAllGoods(@Query("pairid") pairId: String, @Query("userid") userId: String, @Query("timestamp") timestamp: String?): JSONObject

    @GET("api/shop/have-goods")
    suspend fun getHaveGoods(@Query("pairid") pairId: String): JSONObject

    /**
     * Values are sent using their string form.
     */
    @GET("api/pet/pet-info")
    suspend fun getPetInfo(@QueryMap map: Map<String, String>): BaseBean<PetInfoBean>

    @GET("api/pet/pet-store-list")
    suspend fun getPetStoreList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<PetStoreBean>

    @FormUrlEncoded
    @POST("api/shop/buy-furniture")
    suspend fun buyFurniture(@Field("goods") goods: String, @Field("addressid") addressId: Int): BaseBean<Int>

    @FormUrlEncoded
    @POST("api/shop/buy-dressup")
    suspend fun buyDressup(@Field("goods") goods: String, @Field("addressid") addressId: Int): BaseBean<Int>

    @GET("api/pay/gold-charge-list")
    suspend fun getGoldChargeList(): BaseBean<ArrayList<GoldChargeListBean>>

    @FormUrlEncoded
    @POST("api/pay/create-order")
    suspend fun createOrder(
        @Field("paywayid") paywayId: Int, @Field("pairid") pairId: Int, @Field("productcode") productCode: String,
        @Field("paytype") payType: Int, @Field("channel") channel: String
    ): BaseBean<PayOrderBean>

    @FormUrlEncoded
    @POST("api/pay/create-new-order")
    suspend fun createNewOrder(@Field("paytype") payType: Int, @Field("userid") userId: String, @Field("productcode") productCode: String, @Field("channel") channel: String): BaseBean<PayOrderBean>

    @FormUrlEncoded
    @POST("api/pay/order-status")
    suspend fun getOrderStatus(@Field("userid") userId: String, @Field("paytype") payType: Int, @Field("productcode") productCode: String): BaseBean<JSONObject>

    @FormUrlEncoded
    @POST("api/pay/pay-order")
    suspend fun getPayOrder(@Field("userid") userId: String, @Field("paytype") payType: Int, @Field("productcode") productCode: String): BaseBean<JSONObject>

    @GET("api/pet/pet-goods")
    suspend fun petGoods(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<PetHandleBean>

    @FormUrlEncoded
    @POST("api/pet/pet-operate")
    suspend fun petOperate(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<PetHandleEffectsBean>

    /**
     * categoryFlag is sent as the text "true" or "false".
     */
    @FormUrlEncoded
    @POST("api/pet/buy-goods")
    suspend fun buyPetGoods(@Field("goodsid") goodsId: Int, @Field("amount") amount: Int, @Field("categoryflag") categoryFlag: Boolean): BaseBean<Int>

    @Multipart
    @POST("api/upload/upload-img")
    suspend fun uploadImg(@Part("userid") userId: RequestBody, @Part file: MultipartBody.Part): BaseBean<String>

    @GET("api/app/check-version")
    suspend fun checkVersion(): BaseBean<UpdateBean>

    @FormUrlEncoded
    @POST("api/push/upload-push-token")
    suspend fun uploadPushToken(@Field("token") token: String): BaseBean<Boolean>

    @FormUrlEncoded
    @POST("api/push/report-push")
    suspend fun reportPush(@Field("pushtype") pushType: String): BaseBean<Boolean>

    @POST("api/push/delete-push-token")
    suspend fun deletePushToken(): BaseBean<Boolean>

    @GET("api/location/location-info")
    suspend fun getLocationInfo(): BaseBean<LocationInfoBean>

    @FormUrlEncoded
    @POST("api/location/upload-location")
    suspend fun uploadLocation(@FieldMap map: MutableMap<String, @JvmSuppressWildcards Any>): BaseBean<Boolean>

    @FormUrlEncoded
    @POST("api/location/set-login-track-permission")
    suspend fun setLoginTrackPermission(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<Any>

    /**
     * A "pairid" key in the map would be sent in addition to the pairid field.
     */
    @FormUrlEncoded
    @POST("api/push/push-init")
    suspend fun pushInit(@Field("pairid") pairId: Int, @FieldMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<Any>

    @FormUrlEncoded
    @POST("api/movie/invite-pair")
    suspend fun invitePair(@Field("pairid") pairId: String): BaseBean<Any>

    @FormUrlEncoded
    @POST("api/movie/report-dlna-push")
    suspend fun reportDlnaPush(@Field("token") token: String): BaseBean<Any>

    @GET("api/chat/barrage-default")
    suspend fun getBarrageDefault(): BaseBean<MutableList<BarrageDefaultBean>>

    @GET("api/voice/agora-token")
    suspend fun getAgoraToken(@Query("pairid") pairId: Int, @Query("userid") userId: String): BaseBean<JSONObject>

    @FormUrlEncoded
    @POST("api/task/finish-task")
    suspend fun finishTask(@Field("task") task: String): BaseBean<Any>

    @FormUrlEncoded
    @POST("api/chat/upload-backup")
    suspend fun uploadBackup(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): BaseBean<Any>

    @GET("api/chat/backup-info")
    suspend fun getBackupInfo(): BaseBean<JSONObject>

    @Streaming
    @GET
    suspend fun download(@Url url: String): retrofit2.Response<okhttp3.ResponseBody>

    /**
     * The request bean is written by the Gson converter, since the fastjson factory converts
     * replies only.
     */
    @POST("api/log/upload-error-message")
    suspend fun uploadErrorMessage(@Body bean: UploadErrorMessageReqBean): BaseBean<Any>
}
