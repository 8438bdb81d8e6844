package app.im.handler

import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.bean.MsgDBBean

/** What ImHandleHelper hands a registered screen: each action of the partner's messages. */
interface ImMessageListener {
    fun onBarrage(data: JSONObject)
    fun onEmoji(data: JSONObject)
    fun onMovie(data: JSONObject)
    fun onSpeak(data: JSONObject)
    /**
     * Text messages come as a MsgDBBean, while the other actions come as their JSON data.
     */
    fun onTextMessage(bean: MsgDBBean)
}
