/*
 * Converts chat messages to and from rows of a local Room database, so messages can be stored and
 * rebuilt later. Writing goes insertMessage → toRecoverMessage → serializeBody, which stores the
 * first message body and the ext map as a JSON string. Reading goes queryMessages → toEMMessage →
 * applyBodyJson and applyExtJson, which parse that JSON with org.json and restore the flag fields.
 * The single instance shares two objects across calls: one row object and the message being
 * rebuilt. Concurrent callers would therefore overwrite each other's data.
 */
package app.core.factory

import androidx.room.Room
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMContact
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMLocationMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVideoMessageBody
import com.hyphenate.chat.EMVoiceMessageBody
import com.hyphenate.chat.adapter.message.EMAImageMessageBody
import com.hyphenate.chat.adapter.message.EMAMessage
import com.hyphenate.chat.adapter.message.EMAVideoMessageBody
import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.bean.EMARecoverMessage
import com.solnevik.icloser.db.EMRecoverDataBase
import com.alibaba.fastjson.JSONArray as FastJsonArray
import com.alibaba.fastjson.JSONObject as FastJsonObject
import com.google.gson.Gson
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class MessageRecoverHelper {

    companion object {
        /**
         * Lazily creates one helper under a lock, so the database path and connection are set up
         * only once per process.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MessageRecoverHelper()
        }
    }

    /**
     * Null until initDatabase runs and again after closeDatabase; every DAO access calls
     * initDatabase first, so a closed database reopens on the next use.
     */
    private var database: EMRecoverDataBase? = null
    /**
     * One row object is reused for every conversion, so each toRecoverMessage call overwrites the
     * values returned by the one before.
     */
    private val recoverMessage = EMARecoverMessage()
    private lateinit var adapterMessage: EMAMessage
    /**
     * Holds the message being rebuilt; applyBodyJson replaces it with a new message, while
     * applyExtJson and toEMMessage write onto it.
     */
    private lateinit var currentMessage: EMMessage
    private val dbPath: String
    private val gson = Gson()

    init {
        // Throws if the app context is not yet set, because of the non-null assertion.
        dbPath = CloserApp.context?.filesDir?.absolutePath!! + File.separator + "EMRecover" + File.separator + "em_recover_database.db"
        adapterMessage = EMAMessage()
        currentMessage = EMMessage(adapterMessage)
        // Runs after dbPath is assigned, which the Room builder needs.
        initDatabase()
    }

    /**
     * 根据消息体 JSON 重建环信消息
     */
    private fun applyBodyJson(bodyObj: JSONObject) {
        // getString throws a JSONException if "from" or "to" is missing, so the whole restore
        // fails before any message is created.
        val from = EMContact(bodyObj.getString("from"))
        val to = EMContact(bodyObj.getString("to"))

        val bodyArray = bodyObj.getJSONArray("bodies")
        // With no bodies the method returns before replacing currentMessage, so the caller goes on
        // writing onto the previously rebuilt message.
        if (bodyArray.length() == 0) {
            return
        }

        // Only the first body is read, which matches serializeBody writing exactly one item.
        val bodyMessage = bodyArray.getJSONObject(0)
            val type = bodyMessage.optString("type")
        // An unknown or missing "type" falls back to TXT, but no branch below matches it, so the
        // message gets no body.
        var msgType = EMMessage.Type.TXT
        when(type) {
            "txt" -> msgType = EMMessage.Type.TXT
            "img" -> msgType = EMMessage.Type.IMAGE
            "video" -> msgType = EMMessage.Type.VIDEO
            "audio" -> msgType = EMMessage.Type.VOICE
            "loc" -> msgType = EMMessage.Type.LOCATION
            "custom" -> msgType = EMMessage.Type.CUSTOM
        }

        // Picks send or receive by comparing the stored sender with the logged-in user;
        // toEMMessage later sets the direction again from the stored row.
        currentMessage =
            if (from.username == EMClient.getInstance().currentUser) {
                EMMessage.createSendMessage(msgType)
            } else {
                EMMessage.createReceiveMessage(msgType)
            }

        when (type) {
            "txt" -> { // 文本消息
                // Each "%22" in the stored text is turned back into a double quote.
                val message = bodyMessage.getString("msg").replace("%22", "\"")
                val txtBody = EMTextMessageBody(message)
                currentMessage.addBody(txtBody)
            }
            "img" -> { // 图片消息
                val url = bodyMessage.getString("url")
                // A missing thumbnail falls back to the full image URL.
                val thumb = if (bodyMessage.has("thumb")) bodyMessage.getString("thumb") else url
                val imageBody = EMImageMessageBody(EMAImageMessageBody(url, thumb))
                if (bodyMessage.has("localPath")) {
                    imageBody.localUrl = bodyMessage.getString("localPath")
                }
                if (bodyMessage.has("thumbLocalPath")) {
                    imageBody.setThumbnailLocalPath(bodyMessage.getString("thumbLocalPath"))
                }
                // Remote and thumbnail URLs are set again on the wrapper after being passed to the
                // adapter body.
                imageBody.remoteUrl = url
                imageBody.thumbnailUrl = thumb
                currentMessage.addBody(imageBody)
            }
            "video" -> { // 视频消息
                val remoteUrl = bodyMessage.getString("url")
                val thumbnailUrl = bodyMessage.getString("thumb")
                // Unlike the image branch, "thumb" and "length" are required here, and a missing
                // key throws.
                val duration = bodyMessage.getInt("length")
                val adapterMessageBody = EMAVideoMessageBody(remoteUrl, thumbnailUrl).apply {
                    setDuration(duration)
                }
                val videoBody = EMVideoMessageBody(adapterMessageBody)
                videoBody.remoteUrl = remoteUrl
                videoBody.thumbnailUrl = thumbnailUrl
                // The "size" object holds the thumbnail width and height written by serializeBody.
                if (bodyMessage.has("size")) {
                    val size = bodyMessage.getJSONObject("size")
                    videoBody.setThumbnailSize(size.getInt("width"), size.getInt("height"))
                }

                if (bodyMessage.has("localPath")) {
                    videoBody.localUrl = bodyMessage.getString("localPath")
                }
                if (bodyMessage.has("thumbLocalPath")) {
                    videoBody.localThumb = bodyMessage.getString("thumbLocalPath")
                }

                currentMessage.addBody(videoBody)
            }

            "audio" -> { // 语音消息
                val remoteUrl = bodyMessage.getString("url")
                val length = bodyMessage.getInt("length")
                val adapterMessageBody = EMAVoiceMessageBody(remoteUrl, length)
                val voiceBody = EMVoiceMessageBody(adapterMessageBody)
                voiceBody.remoteUrl = remoteUrl

                if (bodyMessage.has("localPath")) {
                    voiceBody.localUrl = bodyMessage.getString("localPath")
                }

                currentMessage.addBody(voiceBody)
            }
            "loc" -> { // 位置消息
                val adr = bodyMessage.getString("addr")
                val lat = bodyMessage.getDouble("lat")
                val lng = bodyMessage.getDouble("lng")

                val locationBody = EMLocationMessageBody(adr, lat, lng)
                currentMessage.addBody(locationBody)
            }
            "custom" -> { // 自定义消息
                 val event = bodyMessage.getString("customEvent")
                 val customBody = EMCustomMessageBody(event)
                 // 自定义参数不恢复
                 bodyMessage.has("customExts")
                 currentMessage.addBody(customBody)
            }
        }
        // Sender and receiver are copied on after the body, onto whichever message was just
        // created.
        currentMessage.to = to.username
        currentMessage.from = from.username
    }

    private fun applyExtJson(extArray: JSONArray?) {
        // Each array element is an object holding one ext key (see buildExtList); every key in it
        // becomes a message attribute.
        extArray?.let {
            val length = it.length()
            if (length > 0) {
                for (index in 0 until length) {
                    val extJsonObject = it.getJSONObject(index)
                    val iterator = extJsonObject.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        // Only String, Int, Boolean, JSONObject and JSONArray values are restored;
                        // any other type, such as a Double or a Long, is dropped without notice.
                        when (val extObject = extJsonObject.get(key)) {
                            is String -> { // 文本
                                currentMessage.setAttribute(key, extObject)
                            }
                            is Int -> { // 数字
                                currentMessage.setAttribute(key, extObject)
                            }
                            is Boolean -> { // 布尔
                                currentMessage.setAttribute(key, extObject)
                            }
                            is JSONObject -> { //对象
                                currentMessage.setAttribute(key, extObject)
                            }
                            is JSONArray -> { // 数组
                                currentMessage.setAttribute(key, extObject)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun serializeBody(message: EMMessage): String {
        // Produces {"from","to","ext":[...],"bodies":[item]}, the shape that applyBodyJson and
        // toEMMessage parse back.
        val messageJson = FastJsonObject()
        messageJson["from"] = message.from
        messageJson["to"] = message.to
        messageJson["ext"] = buildExtList(message.ext())
        val bodyListJson = FastJsonArray()
        val itemJson = FastJsonObject()
        // Only the primary body is written. Types without a branch leave the item without "type",
        // so they come back as a body-less text message.
        when (message.type) {
            EMMessage.Type.TXT -> { // 文本消息
                itemJson["type"] = "txt"
                val body = message.body as EMTextMessageBody
                itemJson["msg"] = body.message
            }
            EMMessage.Type.VOICE -> { // 语音消息
                val body = message.body as EMVoiceMessageBody
                itemJson["type"] = "audio"
                itemJson["url"] = body.remoteUrl
                itemJson["length"] = body.length
                itemJson["localPath"] = body.localUrl
            }
            EMMessage.Type.IMAGE -> { // 图片消息
                val body = message.body as EMImageMessageBody
                itemJson["type"] = "img"
                itemJson["url"] = body.remoteUrl
                itemJson["filename"] = body.getFileName()
                itemJson["secret"] = body.secret
                itemJson["file_length"] = body.fileSize
                itemJson["localPath"] = body.localUrl
                // The image and video branches also store a filename, secret and file length,
                // which applyBodyJson does not read back.
                itemJson["thumbLocalPath"] = body.thumbnailLocalPath()
                itemJson["thumb"] = body.thumbnailUrl
            }
            EMMessage.Type.LOCATION -> { // 位置消息
                val body = message.body as EMLocationMessageBody
                itemJson["type"] = "loc"
                itemJson["addr"] = body.address
                itemJson["lat"] = body.latitude
                itemJson["lng"] = body.longitude
            }
            EMMessage.Type.VIDEO -> { // 视频消息
                val body = message.body as EMVideoMessageBody
                itemJson["type"] = "video"
                itemJson["url"] = body.remoteUrl
                val sizeJson = FastJsonObject()
                sizeJson["width"] = body.thumbnailWidth
                sizeJson["height"] = body.thumbnailHeight
                itemJson["size"] = sizeJson
                itemJson["filename"] = body.getFileName()
                itemJson["file_length"] = body.videoFileLength
                itemJson["length"] = body.duration
                itemJson["thumb"] = body.thumbnailUrl
                itemJson["localPath"] = body.localUrl
                itemJson["thumbLocalPath"] = body.localThumb
            }
            EMMessage.Type.CUSTOM -> { // 自定义消息
                val body = message.body as EMCustomMessageBody
                itemJson["type"] = "custom"
                itemJson["customEvent"] = body.event()
                body.params?.let {
                    if (it.isNotEmpty()) {
                        // Custom params are saved here, but applyBodyJson does not restore them.
                        itemJson["customExts"] = buildExtList(body.params)
                    }
                }
            }
            else -> {
            }
        }

        bodyListJson.add(itemJson)
        messageJson["bodies"] = bodyListJson
        return messageJson.toJSONString()
    }

    /**
  * 初始化数据库
  */
    private fun initDatabase() {

        // Makes repeated calls cheap; a new builder runs only after closeDatabase has set the
        // field to null.
        if (database != null) {
            return
        }

        // Passes an absolute file path as the database name, so the file lives under
        // filesDir/EMRecover rather than the default database folder.
        database = Room.databaseBuilder(CloserApp.context?.applicationContext!!, EMRecoverDataBase::class.java, dbPath)
            .allowMainThreadQueries() // 允许在主线程执行
            .build()
    }

    /**
     * 关闭数据库
     */
    fun closeDatabase() {
        // Clearing the field lets the next insert or query build a fresh connection.
        database?.close()
        database = null
    }

    /**
     * 将扩展字段转换为 JSON 数组, 每个键值对一个对象
     */
    private fun buildExtList(ext: Map<String, Any>): FastJsonArray {
        // Example: {"color":"red","em_apns_ext":X} becomes
        // [{"color":"red"},{"em_apns_ext":X,"IsJsonString":true}], and an empty map gives [].
        val extList = FastJsonArray()
        if (ext.isNotEmpty()) {
            ext.forEach {
                val em = FastJsonObject().apply {
                    this[it.key] = it.value
                }
                // The flag goes into the same object as the key, so applyExtJson restores
                // "IsJsonString" as a separate Boolean attribute.
                if ("em_apns_ext" == it.key) {
                    em["IsJsonString"] = true
                }
                extList.add(em)
            }
        }
        return extList
    }


    fun getDbPath(): String {
        return dbPath
    }

    /**
     * 将消息转换为数据库查询的消息
     */
    fun toRecoverMessage(message: EMMessage?): EMARecoverMessage {
        // A null message leaves the shared row unchanged, so its previous values are returned.
        message?.let {
            recoverMessage.apply {
                msgid = message.msgId
                // Enums are stored by ordinal, so reordering the enum constants would change how
                // old rows are read back.
                bodytype = message.type.ordinal
                conversation = message.conversationId()
                // Booleans are stored as 1 or 0, and toEMMessage treats only 1 as true.
                isacked = if (message.isAcked) 1 else 0
                msgbody = serializeBody(message)
                isdelivered = if (message.isDelivered) 1 else 0
                islistened = if (message.isListened) 1 else 0
                status = message.status().ordinal
                // Stored with the opposite sense: an unread message gives isread 0, and reading it
                // back gives isUnread = (0 != 1) = true.
                isread = if (!message.isUnread) 1 else 0
                msgdirection = message.direct().ordinal
                msgtime = message.msgTime
                // The local time goes into the servertime column, and toEMMessage restores it with
                // setLocalTime.
                servertime = message.localTime()
                isneedgroupack = if (message.isNeedGroupAck) 1 else 0
            }
        }

        return recoverMessage
    }

    /**
     * 插入消息
     */
    suspend fun insertMessage(message: EMMessage?) {
        initDatabase()
        val dao = database?.messageDao()
        // The row passed in is the shared instance, so the insert must use it before another
        // conversion overwrites it.
        dao?.insert(toRecoverMessage(message))
    }

    // 将数据库消息转换为环信的消息
    fun toEMMessage(recoverBean: EMARecoverMessage?): EMMessage {
        // A null row skips all restoring and returns whatever message was built last.
        recoverBean?.let {
            // 消息
            val bodyJson = JSONObject(recoverBean.msgbody) // 消息
            // Ext data is optional; without it no attributes are added.
            val loseArray = if (bodyJson.has("ext")) bodyJson.getJSONArray("ext") else null // 扩展字段信息

            // Must run before the block below, because it replaces currentMessage with a new
            // message that those setters then fill in.
            applyBodyJson(bodyJson)
            applyExtJson(loseArray)

            currentMessage.apply {
                msgId = recoverBean.msgid
                msgTime = recoverBean.msgtime
                isAcked = recoverBean.isacked == 1
                isDelivered = recoverBean.isdelivered == 1
                isListened = recoverBean.islistened == 1
                setIsNeedGroupAck(recoverBean.isneedgroupack == 1)
                isUnread = recoverBean.isread != 1
                // 0 is read as SEND and any other value as RECEIVE, overriding the choice
                // applyBodyJson made from the sender.
                setDirection(if (recoverBean.msgdirection == 0) EMMessage.Direct.SEND else EMMessage.Direct.RECEIVE)
                setLocalTime(recoverBean.servertime)
                // A status that matches no listed ordinal leaves the status the message was
                // created with.
                when (recoverBean.status) {
                    EMMessage.Status.CREATE.ordinal -> setStatus(EMMessage.Status.CREATE)
                    EMMessage.Status.SUCCESS.ordinal -> setStatus(EMMessage.Status.SUCCESS)
                    EMMessage.Status.FAIL.ordinal -> setStatus(EMMessage.Status.FAIL)
                    EMMessage.Status.INPROGRESS.ordinal -> setStatus(EMMessage.Status.INPROGRESS)
                }
            }
        }

        return currentMessage
    }

    /**
     * 批量查询消息
     */
    suspend fun queryMessages(page: Int, pageSize: Int): MutableList<EMMessage>? {
        initDatabase()
        val dao = database?.messageDao()
        // Paging depends on the DAO's queryPage; this method only converts the rows it returns.
        val messages = dao?.queryPage(page, pageSize)
        val resultList = mutableListOf<EMMessage>()
        // Each row normally yields a new message from applyBodyJson, so the list entries are
        // distinct objects unless a row has no bodies.
        messages?.apply {
            if (messages.isNotEmpty()) {
                for (message in messages) {
                    resultList.add(toEMMessage(message))
                }
            }
        }
        // Returns an empty list, never null, when the DAO is unavailable or returns no rows.
        return resultList
    }
}
