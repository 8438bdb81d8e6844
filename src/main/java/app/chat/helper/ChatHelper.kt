/*
 * Holds chat-wide state as a lazily created singleton: cached chat init data, the chat background
 * drawable and its LiveData, the puzzle invite dialog, and the activity where an invite last
 * appeared. One message listener is added and removed through registerMessageListener and
 * unregisterMessageListener. For normal messages it passes push content to ConversationHelper and
 * plays ringtone or vibration. For command messages it dispatches on the action to update
 * settings, puzzle stages, remark names, VIP state or relation data, and can queue invite dialogs
 * on the current activity. Roaming history is fetched page by page, and relation-type custom
 * messages are stripped from each page read from the local database.
 */
package app.chat.helper

import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.bulletin.PuzzleInviteDialog
import app.common.ActivityHolder
import app.common.DrawableLoader
import app.common.PrefHolder
import app.common.SettingsUtils
import app.contact.ContactCache
import app.movie.invite.ActivityDialogTask
import app.errorlog.ChannelManager
import app.errorlog.PuzzleOtherStatusStore
import app.errorlog.PuzzleStatusStore
import app.im.HxIMHelper
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.hyphenate.EMMessageListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCursorResult
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.EaseIM
import com.solnevik.icloser.activity.movie.MovieActivity
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.bean.ChatInitDataBean
import com.solnevik.icloser.bean.ChatMoreReportBean
import com.solnevik.icloser.movie.MovieSearchNewActivity
import com.solnevik.icloser.movie.MovieSearchResultActivity
import com.solnevik.icloser.util.HiDataBus
import com.solnevik.icloser.web.WebActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChatHelper {

    /**
     * Cached init data: set by setChatInitData, filled lazily by getChatInitData, returned as-is
     * by getCacheChatInitData, and cleared by clearChatInitData.
     */
    private var mChatInitData: ChatInitDataBean? = null
    /**
     * Set together with chatBgLiveData by loadChatBackground, so screens can read the last
     * background directly or observe changes.
     */
    var mChatBgDrawable : Drawable? = null
    /**
     * Written with postValue, so it can be updated from any thread; observers see it on the main
     * thread.
     */
    var chatBgLiveData = MutableLiveData<Drawable>()
    /**
     * Only the most recent invite dialog is kept; a puzzling command of type 2 dismisses it if it
     * is still showing.
     */
    var puzzleInviteDialog: PuzzleInviteDialog? = null //游戏邀请弹窗
    var isNetWork = MutableLiveData<Boolean>()
    /**
     * Checked before each history page is requested; setting it to true stops the paging chain
     * before the next fetch, and loadRoamData resets it to false. A fetch already in flight still
     * completes and may invoke the callback.
     */
    var interruptLoadChatMsg:Boolean = false
    // 最近一次弹出邀请弹窗的activity
    var mTopActivity: Activity? = null
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first accesses still create a
         * single ChatHelper.
         */
        val instance by lazy { ChatHelper() }
    }

    fun setChatInitData(initData: ChatInitDataBean?) {
        this.mChatInitData = initData
    }

    /**
     * Falls back to UserInfoManager only while the cache is null; if that also yields null, null
     * is returned and the lookup is retried on the next call.
     */
    fun getChatInitData(): ChatInitDataBean? {
        if (mChatInitData == null) {
            mChatInitData = UserInfoManager.instance.getInitData()
        }
        return mChatInitData
    }

    /**
     * Kept as one object so that addMessageListener and removeMessageListener receive the same
     * reference.
     */
    private val chatMsgListener = object : EMMessageListener {
        /**
         * 收到消息
         */
        override fun onMessageReceived(messages: MutableList<EMMessage>?) {
            // Handling is moved into a main-thread coroutine so activity lookups and notifier
            // calls run there; the SDK callback returns without waiting for it.
            GlobalScope.launch(Dispatchers.Main){
                messages?.forEach {
                    val conversationHelper = ConversationHelper.instance
                    val pushContent = HxIMHelper.getInstance().getPushContent(it)
                    conversationHelper.handlePushContent(pushContent)
                    //提示音和振动
                    val activity =
                        ActivityHolder.currentActivity()
                    // Sound and vibration happen only when some activity is current and it is not
                    // MovieActivity; each one also needs its own preference switch to be on.
                    if ((activity != null && activity !is MovieActivity)) {
                        if (EaseIM.getInstance().notifier != null) {
                            if (PrefHolder.isRingToneOn()) {
                                EaseIM.getInstance().notifier.ringTone(it)
                            }
                            if (PrefHolder.isVibrateOn()) {
                                EaseIM.getInstance().notifier.vibrate(it)
                            }
                        }
                    }
                }
                // The conversation list is refreshed once per batch, after all of its messages
                // have been handled.
                ConversationHelper.instance.refresh()
            }
        }

        override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
            GlobalScope.launch(Dispatchers.Main){
                messages?.forEach { message ->
                    val cmdMsgBody = message.body as EMCmdMessageBody
                    // The "movie" action reads JSON from the "value" attribute; only data.type 8
                    // leads to an invite, and any other type skips the message.
                    if (!cmdMsgBody.action().isNullOrEmpty() && cmdMsgBody.action() == "movie") {
                        val data = JSON.parseObject(message.getStringAttribute("value"))
                        val type = data.getJSONObject("data").getIntValue("type")
                        if(type==8){

                            val activity = ActivityHolder.currentActivity()

                            // Without a live current activity there is nowhere to queue the
                            // dialog, so this message is dropped.
                            if(activity == null || activity.isDestroyed || activity.isFinishing){
                                return@forEach
                            }
                            // The movie screens themselves never get this invite.
                            if(activity is MovieActivity || activity is MovieSearchNewActivity
                                || activity is MovieSearchResultActivity){
                                return@forEach
                            }else{
                                if(null != mTopActivity){
                                    // Deduplication is done by class name. If the last invite
                                    // appeared on a screen of the same class as the current one,
                                    // the new invite is dropped until clearTopActivity resets
                                    // mTopActivity.
                                    if(mTopActivity?.javaClass?.simpleName == activity.javaClass.simpleName){
                                        return@forEach
                                    }
                                }

                                    val task = ActivityDialogTask(activity)
                                    val queue = activity.dialogQueue()
                                    // Queued through the activity's dialog queue with key 98, the
                                    // same key the puzzle invite uses, rather than shown directly.
                                    queue.add(98,task)

                                mTopActivity = activity
                            }
                        }else{
                            return@forEach
                        }

                    } else if (!cmdMsgBody.action().isNullOrEmpty() && cmdMsgBody.action() == "message_show_detail") {
                        //{\"action\":\"message_show_detail\",\"value\":{\"type\":2,\"data\":{\"status\":0}}}
                        val data = JSON.parseObject(message.getStringAttribute("value"))
                        // A status of 0 hides message details and any other value shows them; the
                        // preference and ContactCache are updated together so both stay in step.
                        val status = data.getJSONObject("data").getIntValue("status")
                        if(status==0){//隐藏
                            PrefHolder.setShowMessageDetail(false)
                            ContactCache.instance.setShowMessageDetail(false)
                        }else{//显示
                            PrefHolder.setShowMessageDetail(true)
                            ContactCache.instance.setShowMessageDetail(true)
                        }
                    } else if (!cmdMsgBody.action().isNullOrEmpty() && cmdMsgBody.action() == "puzzling") {
                        val data = JSON.parseObject(message.getStringAttribute("value"))
                        // Puzzling types: 1 is an invite, 2 is a quit, 3 reports by own status, 4
                        // sets waiting, 5 and 6 set started, and other types are ignored.
                        when (data.getJSONObject("data").getIntValue("type")) {
                            1 -> { // 邀请
                                // The stage becomes WAIT before the own status is checked, so it
                                // changes even when no dialog is shown.
                                PuzzleStatusStore.instance.setPuzzleStage(PuzzleStatusStore.PuzzleStage.PUZZLE_WAIT)
                                val status = PuzzleOtherStatusStore.instance.getSelfStatus()
                                // The dialog is offered only when the own status is PUZZLE_QUITE.
                                if (status == PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_QUITE) {
                                    val activity = ActivityHolder.currentActivity()
                                    if (activity == null || activity.isDestroyed || activity.isFinishing) {
                                        return@forEach
                                    }
                                    if (activity is WebActivity) { // 网页中不弹窗
                                        return@forEach
                                    }
                                    // A new dialog is built for every invite and replaces the
                                    // stored reference, so the isShowing check below is on this
                                    // fresh instance.
                                    puzzleInviteDialog = PuzzleInviteDialog(activity!!)
                                    if(!puzzleInviteDialog!!.isShowing) {
                                        val queue = activity!!.dialogQueue()
                                        queue.add(98, puzzleInviteDialog!!)
                                    }
                                    mTopActivity = activity
                                }
                            }
                            2 -> {
                                PuzzleStatusStore.instance.setPuzzleStage(PuzzleStatusStore.PuzzleStage.PUZZLE_QUITE)
                                // The dismiss is attempted only while the dialog is showing and
                                // the activity it was queued on is still alive.
                                if (puzzleInviteDialog != null && puzzleInviteDialog!!.isShowing && null != mTopActivity && !mTopActivity!!.isDestroyed && !mTopActivity!!.isFinishing) {
                                    puzzleInviteDialog?.dismiss()
                                }
                            }
                            3 -> {
                                val status = PuzzleOtherStatusStore.instance.getSelfStatus()
                                if (status == PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_WAIT) {
                                    // The code passed to report depends on the own status, WAIT or
                                    // START; for any other status nothing is reported.
                                    ChannelManager.instance.report(4)
                                } else if (status == PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_START) {
                                    ChannelManager.instance.report(5)
                                }
                                val activity = ActivityHolder.currentActivity()
                                if (activity == null || activity.isDestroyed || activity.isFinishing) {
                                    return@forEach
                                }
                            }
                            4 -> {
                                // Types 4, 5 and 6 only move the shared stage and show no UI.
                                PuzzleStatusStore.instance.setPuzzleStage(PuzzleStatusStore.PuzzleStage.PUZZLE_WAIT)
                            }
                            5 -> {
                                PuzzleStatusStore.instance.setPuzzleStage(PuzzleStatusStore.PuzzleStage.PUZZLE_START)
                            }
                            6 -> {
                                PuzzleStatusStore.instance.setPuzzleStage(PuzzleStatusStore.PuzzleStage.PUZZLE_START)
                            }
                            else -> {
                            }
                        }
                    } else if (!cmdMsgBody.action().isNullOrEmpty() && cmdMsgBody.action() == "remark") {
                        val data = JSON.parseObject(message.getStringAttribute("value"))
                        // The remark is read from data.remark and handed to ContactCache
                        // unchanged.
                        val remarkName = data.getJSONObject("data").getString("remark")
                        ContactCache.instance.setRemarkName(remarkName)
                    } else if (!cmdMsgBody.action().isNullOrEmpty() && cmdMsgBody.action() == "vippurchase") {
                        val activity = ActivityHolder.currentActivity()
                        if (activity != null) {
                            // The purchase handler runs only when an activity is available, but
                            // the VIP_PAY_SUCCESS bus event is posted either way.
                            SettingsUtils.onVipPurchased(activity!!)
                        }
                        HiDataBus.with("VIP_PAY_SUCCESS").post(true)
                    } else if (!cmdMsgBody.action().isNullOrEmpty() && cmdMsgBody.action() == "relation") {
                        // 更新关系信息
                        val value = message.getStringAttribute("value")
                        // The "relation" action parses the value with Gson rather than fastjson;
                        // an empty or missing value skips it.
                        if (!value.isNullOrEmpty()) {
                            val data =
                                Gson().fromJson(value, ChatInitDataBean.RelationBean::class.java)
                            // The UserInfoManager copy is reset before updateRelation, which edits
                            // the copy obtained through getChatInitData.
                            UserInfoManager.instance.setInitData(null)
                            updateRelation(data!!.name, data!!.image, data!!.describle)
                        }
                    }
                }
            }
        }

        /**
         * 收到下行的已读回执
         */
        override fun onMessageRead(messages: MutableList<EMMessage>?) {
        }

        override fun onMessageDelivered(messages: MutableList<EMMessage>?) {
        }

        override fun onMessageRecalled(messages: MutableList<EMMessage>?) {
        }

        override fun onMessageChanged(message: EMMessage?, change: Any?) {
        }
    }

    fun registerMessageListener() {
        // Must be paired with unregisterMessageListener, which removes the same chatMsgListener
        // object.
        EMClient.getInstance().chatManager().addMessageListener(chatMsgListener)
    }

    fun unregisterMessageListener() {
        EMClient.getInstance().chatManager().removeMessageListener(chatMsgListener)
    }

    /**
     * 加载历史消息
     * conversationId  会话id
     * msgId           上一条消息的id，用于分页标记
     * resultInvoke    是否加载结束标志
     * pageSize        加载条数
     */
    private fun loadRealRoamData(conversationId: String,
                                 msgId: String,
                                 resultInvoke: ((isComplete: Boolean) -> Unit),
                                 pageSize: Int = 50){
        // loadRoamData passes an empty id for the first page; each later page passes the cursor
        // returned by the server.
        var _msgId: String? = msgId
        val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
        // With no local conversation, or when interrupted, the method returns without calling
        // resultInvoke, so the caller gets no completion signal.
        if (conversation == null) {
            return
        } else {
            if(interruptLoadChatMsg){
                return
            }
            EMClient.getInstance().chatManager().asyncFetchHistoryMessage(
                conversationId,
                EMConversation.EMConversationType.Chat, //会话类型
                pageSize, //每页数目
                _msgId,
                object : EMValueCallBack<EMCursorResult<EMMessage>> {
                    override fun onSuccess(value: EMCursorResult<EMMessage>) {
                        // 从本地库读取本页消息，并移除关系消息
                        val list = conversation?.loadMoreMsgFromDB(_msgId, pageSize)
                        removeRelationMessages(list,conversation)
                        GlobalScope.launch(Dispatchers.Main) {
                            if (value.data != null && value.data.isNotEmpty()) {
                                // A full page means more may exist. With pageSize 50, a reply of
                                // 50 invokes false and requests the next page from value.cursor,
                                // while a reply of 12 invokes true and stops. The follow-up call
                                // uses the default size of 50 even if a different size was passed.
                                if (value!!.data!!.size>=pageSize) {
                                    resultInvoke!!.invoke(false)
                                    loadRealRoamData(conversationId,value.cursor, resultInvoke)
                                }else {
                                    resultInvoke!!.invoke(true)
                                }
                            }else {
                                resultInvoke!!.invoke(true)
                            }
                        }
                    }
                    // A failed fetch ends the chain with true, so callers waiting for completion
                    // are not left hanging.
                    override fun onError(error: Int, errorMsg: String) {
                        // 拉取失败也结束加载
                        GlobalScope.launch(Dispatchers.Main) { resultInvoke.invoke(true) }
                    }
                },
            )
        }
    }
    /**
     * 拉取漫游消息
     */
    fun loadRoamData(conversationId: String, resultInvoke: (Boolean) -> Unit) {
        //重置中断标记，然后进行漫游消息拉取
        interruptLoadChatMsg = false
        // Always starts from the first page; pages fetched earlier are requested again.
        loadRealRoamData(conversationId, "",resultInvoke)
    }

    fun getCacheChatInitData(): ChatInitDataBean? {
        return mChatInitData
    }

    fun setChatBgDrawable(mChatBgDrawable: Drawable) {
        this.mChatBgDrawable = mChatBgDrawable
    }

    /**
     * An empty argument leaves that field unchanged. Nothing happens when no init data is
     * available or its relation is null.
     */
    fun updateRelation(name: String, image: String, title: String) {
        val chatInitData = getChatInitData()
        if (chatInitData != null) {
            if (name != "") {
                chatInitData.relation?.name = name
            }
            if (image != "") {
                chatInitData.relation?.image = image
            }
            if (title != "") {
                chatInitData.relation?.describle = title
            }
        }
    }
    fun clearChatInitData(){
        mChatInitData = null
    }
    fun clearTopActivity(){
        mTopActivity = null
    }
    // 从会话中移除关系类的自定义消息
    fun removeRelationMessages(messages: List<EMMessage>?, conversation: EMConversation) {
        // relationLevelUp, relationDisappear, relationLevelNotice
        if (messages != null) {
            // Only messages with a custom body whose event is one of the three relation events are
            // removed from the conversation; a null list does nothing.
            for (msg in messages) {
                if (msg.body != null && msg.body is EMCustomMessageBody) {
                    val event = (msg.body as EMCustomMessageBody).event()
                    if (!TextUtils.isEmpty(event) && (event == "relationLevelUp"
                        || event == "relationLevelNotice" || event == "relationDisappear")
                    ) {
                        conversation.removeMessage(msg.msgId)
                    }
                }
            }
        }
    }

    /** The quick reports of the chat's "more" panel, from the app's settings. */
    fun getMoreReportList(): List<ChatMoreReportBean> =
        CloserApp.getAppConfig()?.getJSONArray("chatReports").orEmpty()
            .map { it as com.alibaba.fastjson.JSONObject }.map { ChatMoreReportBean(it.getString("image"), it.getString("content")) }

    /**
     * Reads the cover image from UserInfoManager's init data, not from mChatInitData; a null or
     * empty image loads nothing.
     */
    fun loadChatBackground(){
        val userInitInfoBean = UserInfoManager.instance.getInitData()
        val coverImage = userInitInfoBean?.back_ground?.cover_image
        if (coverImage.isNullOrEmpty()) return
        // The loaded drawable is both posted to chatBgLiveData and stored in mChatBgDrawable.
        DrawableLoader.loadDrawable(coverImage) { drawable ->
            chatBgLiveData.postValue(drawable)
            setChatBgDrawable(drawable)
        }
    }

}
