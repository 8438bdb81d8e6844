/*
 * Sends and receives peer-to-peer messages over MQTT between the current user and the paired other
 * user. Each send method builds a data object with a generated msgId, the sender, the recipient
 * and the send time in seconds. It wraps that object in an envelope that names an action, then
 * publishes it to the other client id held in the session. Incoming payloads enter through
 * onMessageReceived, which reads the action and passes the data to every registered
 * ImMessageListener. Text messages, whether sent or received, are stored through MsgDBManager
 * before listeners see them, and barrage presets are fetched from the API and cached with Hawk.
 */
package app.im.handler

import app.common.CoroutineLauncher
import app.common.ToastUtil
import app.common.UserSession
import app.core.factory.MsgDBManager
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import app.mqtt.MqttClient
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.solnevik.icloser.bean.BarrageDefaultBean
import com.solnevik.icloser.bean.MsgDBBean
import lib.utils.toMsgId
import kotlinx.coroutines.GlobalScope
import org.eclipse.paho.client.mqttv3.IMqttToken

class ImHandleHelper private constructor() {

    companion object {

        /**
         * The synchronized lazy holder makes the first read of getInstance build the single
         * instance, even when several threads reach it at once.
         */
        private val mDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ImHandleHelper()
        }

        val getInstance by mDelegate

        const val MQTT_HEADER = "CloserTest/p2p/"

        const val BARRAGE_DEFAULT = "barrage_default"

    }

    /**
     * Listeners are keyed by class simple name, so registering again from the same class replaces
     * the earlier listener. mutableMapOf keeps insertion order, and dispatch calls listeners in
     * that order.
     */
    private var mMsgListener = mutableMapOf<String, ImMessageListener>()

    /**
     * 发送MQTT远程消息
     */
    fun sendMessage(
        jsonObject: JSONObject,
        onSuccess: (asyncActionToken: IMqttToken?) -> Unit,
        onFailure: (asyncActionToken: IMqttToken?, exception: Throwable?) -> Unit
    ) {
        // Publishes only when the session has an mqtt config; otherwise nothing is sent and
        // neither callback runs.
        UserSession.getMainBean()?.mqtt?.let {
            MqttClient.getInstance.publish(
                it.otherClientId.toString(),
                jsonObject.toJSONString(),
                callBack = { asyncActionToken ->
                    onSuccess.invoke(asyncActionToken)
                },
                faillCallBack = { asyncActionToken, exception ->
                    onFailure.invoke(asyncActionToken, exception)
                }
            )
        }
    }

    /**
     * 发送MQTT远程消息
     */
    fun publishMessage(jsonObject: JSONObject) {
        // Takes the same route as sendMessage but with empty callbacks, so the caller learns
        // nothing of the outcome.
        UserSession.getMainBean()?.mqtt?.let {
            MqttClient.getInstance.publish(
                it.otherClientId.toString(),
                jsonObject.toJSONString(),
                callBack = {},
                faillCallBack = { _, _ -> }
            )
        }

    }

    fun registerListener(clazz: Class<Any>, mImMessageListener: ImMessageListener) {
        mMsgListener[clazz.simpleName] = mImMessageListener
    }

    fun unregisterListener(clazz: Class<Any>) {
        // Removing a class that never registered leaves the map unchanged.
        mMsgListener.remove(clazz.simpleName)
    }

    private fun dispatchBarrage(data: JSONObject) {
        mMsgListener.forEach {
            it.value.onBarrage(data)
        }
    }

    private fun dispatchEmoji(data: JSONObject) {
        mMsgListener.forEach {
            it.value.onEmoji(data)
        }
    }

    private fun dispatchMovie(data: JSONObject) {
        mMsgListener.forEach {
            it.value.onMovie(data)
        }
    }

    private fun dispatchSpeak(data: JSONObject) {
        mMsgListener.forEach {
            it.value.onSpeak(data)
        }
    }

    /**
     * Builds a MsgDBBean from the message fields, saves it, then hands the same bean to each
     * listener; an empty object is skipped entirely.
     */
    private fun saveAndDispatchTextMessage(data: JSONObject, isSuccess : Boolean) {
        data.let { message ->
            if (!message.isEmpty()) {
                val msgId = message.getString("msgId")
                val from = message.getString("from")
                val to = message.getString("to")
                val content = message.getString("content")
                // The stored date is the local time in seconds when this runs, not the date field
                // carried inside the message.
                val date = System.currentTimeMillis().div(1000)
                val pairId = UserSession.getMainBean()?.pairId!!
                val bean = MsgDBBean(msgId, from, to, content, date, pareId = pairId, sendSuccess = isSuccess)
                MsgDBManager.instance.saveMessage(bean)
                mMsgListener.forEach {
                    it.value.onTextMessage(bean)
                }
            }
        }
    }

    fun onMessageReceived(msg: String?) {
        // Null or empty input returns before any parsing.
        if(msg.isNullOrEmpty()) return
        try {
            val json = JSON.parseObject(msg)
            // Payloads missing either key are ignored, and an action outside the five handled
            // below matches no branch and is dropped.
            if (json.containsKey("action") && json.containsKey("data")) {
                val data = json.getJSONObject("data")
                val action = json.getString("action")
                when (action) {
                    "speak" -> {
                        dispatchSpeak(data)
                    }
                    "movie" -> {
                        dispatchMovie(data)
                    }
                    "emoji" -> {
                        dispatchEmoji(data)
                    }
                    "barrage" -> {
                        dispatchBarrage(data)
                    }
                    "textMessage" -> {
                        // Received text is stored with sendSuccess true, because it has already
                        // arrived.
                        saveAndDispatchTextMessage(data,true)
                    }
                }
            }
        } catch (e: Exception) {
            // Parse errors and anything thrown by listeners during dispatch end here, so one bad
            // message never escapes this method.
            e.printStackTrace()
        }
    }

    /**
     * 发送弹幕
     */
    fun sendBarrage(barrageText: String) {
        val data = JSONObject()
        // The id seed is the current second followed by the user id, which toMsgId then converts.
        // For example, 5000 ms and user 42 give the seed "542".
        data["msgId"] =
            "${System.currentTimeMillis().div(1000)}${UserSession.AccountStore.userId}".toMsgId()
        data["from"] = UserSession.AccountStore.userId
        data["to"] = UserSession.getMainBean()?.userIdOther
        data["content"] = barrageText
        data["date"] = System.currentTimeMillis().div(1000)

        val envelope = JSONObject()
        envelope["action"] = "barrage"
        envelope["data"] = data

        publishMessage(envelope)
    }

    /**
     * 获取弹幕默认消息
     */
    fun fetchBarrageDefault(
        resultCallback: (list: MutableList<BarrageDefaultBean>?) -> Unit,
        onFailure: (status: Int) -> Unit
    ) {
        // An exception thrown during the request only shows a toast and does not call onFailure.
        // An error response instead reports its code to onFailure and shows its message.
        CoroutineLauncher.launchCatching(context = GlobalScope, onError = {
            ToastUtil.show("网络请求失败，请重试")
        }) {
            // A successful list is cached under BARRAGE_DEFAULT before resultCallback runs, so
            // getCachedBarrageDefaults returns it afterwards.
            ResponseUtil.executeResponseError(ServiceManager.api.getBarrageDefault(), successBlock = {
                Hawk.put(BARRAGE_DEFAULT, it)
                resultCallback.invoke(it)
            }, errorBlock = { errorCode, errorMessage ->
                onFailure.invoke(errorCode)
                ToastUtil.show(errorMessage)
            })
        }
    }

    fun getCachedBarrageDefaults(): MutableList<BarrageDefaultBean> {
        // Returns the last cached list, or a new empty ArrayList when nothing has been cached yet.
        return Hawk.get(BARRAGE_DEFAULT, ArrayList())
    }

    /**
     * 发送表情
     */
    fun sendEmoji(emojiId: Int) {
        val data = JSONObject()
        data["msgId"] =
            "${System.currentTimeMillis().div(1000)}${UserSession.AccountStore.userId}".toMsgId()
        data["from"] = UserSession.AccountStore.userId
        data["to"] = UserSession.getMainBean()?.userIdOther
        // Only the numeric emoji id is carried; receivers get it through onEmoji.
        data["emojiId"] = emojiId
        data["date"] = System.currentTimeMillis().div(1000)

        val envelope = JSONObject()
        envelope["action"] = "emoji"
        envelope["data"] = data

        publishMessage(envelope)
    }

    /**
     * 发送语音电话申请
     */
    fun sendSpeak(channel: String, type: Int) {
        val data = JSONObject()
        data["msgId"] =
            "${System.currentTimeMillis().div(1000)}${UserSession.AccountStore.userId}".toMsgId()
        data["from"] = UserSession.AccountStore.userId
        data["to"] = UserSession.getMainBean()?.userIdOther
        // channel and type are passed through unchanged to the receiver's onSpeak.
        data["channel"] = channel
        data["type"] = type
        data["date"] = System.currentTimeMillis().div(1000)

        val envelope = JSONObject()
        envelope["action"] = "speak"
        envelope["data"] = data

        publishMessage(envelope)
    }

    /**
     * 发送电影电话消息
     */
    fun sendMovie(
        text: String, type: Int, url: String? = "",
        progress: Int = 0, isPlaying: Boolean = true, isFinished: Boolean = false,
        speed: String = "1", fromSyncRequest: Boolean = false, extra: JSONObject = JSONObject()
    ) {
        val data = JSONObject()
        data["msgId"] =
            "${System.currentTimeMillis().div(1000)}${UserSession.AccountStore.userId}".toMsgId()
        data["from"] = UserSession.AccountStore.userId
        data["to"] = UserSession.getMainBean()?.userIdOther
        data["text"] = text
        data["type"] = type
        data["url"] = url
        data["progress"] = progress
        data["isPlaying"] = isPlaying
        data["isFinished"] = isFinished
        data["speed"] = speed
        // Every playback field is written on each call, defaults included, so a receiver always
        // gets the full state rather than only the fields the caller changed.
        data["extra"] = extra
        data["fromSyncRequest"] = fromSyncRequest
        data["date"] = System.currentTimeMillis().div(1000)

        val envelope = JSONObject()
        envelope["action"] = "movie"
        envelope["data"] = data

        publishMessage(envelope)
    }

    /**
     * 发送文字消息
     */
    fun sendTextMessage(text: String) {
        val data = JSONObject()
        data["msgId"] =
            "${System.currentTimeMillis().div(1000)}${UserSession.AccountStore.userId}".toMsgId()
        data["from"] = UserSession.AccountStore.userId
        data["to"] = UserSession.getMainBean()?.userIdOther
        data["content"] = text
        data["date"] = System.currentTimeMillis().div(1000)

        val envelope = JSONObject()
        envelope["action"] = "textMessage"
        envelope["data"] = data

        // Unlike the other senders, this one uses the callback path. The message is saved locally
        // with sendSuccess set by the publish outcome, and listeners are notified either way.
        sendMessage(envelope,
            onSuccess = {
                saveAndDispatchTextMessage(data,true)
            },
            onFailure = { _, _ ->
                saveAndDispatchTextMessage(data,false)
            })
    }
}
