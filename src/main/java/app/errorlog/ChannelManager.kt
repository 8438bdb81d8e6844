package app.errorlog

import app.common.UserSession
import com.alibaba.fastjson.JSONObject
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage

/** Sends messages to the partner through the IM service. */
class ChannelManager private constructor() {

    /** Tells the partner the puzzle game's state (1-6) with a command message, as ChatHelper reads it: {"data":{"type":…}}. */
    fun report(type: Int) {
        // Without a partner id nothing is sent.
        val partner = UserSession.getMainBean()?.userIdOther ?: return
        val message = EMMessage.createSendMessage(EMMessage.Type.CMD)
        message.to = partner
        // The action string "puzzling" is what marks this command for the receiver.
        message.addBody(EMCmdMessageBody("puzzling"))
        // The state goes in the "value" attribute as a JSON string, not as a nested object.
        message.setAttribute("value", JSONObject().fluentPut("data", JSONObject().fluentPut("type", type)).toJSONString())
        // No status callback is set, so this method never learns whether delivery succeeded.
        EMClient.getInstance().chatManager().sendMessage(message)
    }

    /** Sends the partner a custom message: the event type with its title, image, link and id. */
    fun share(type: String?, title: String?, image: String?, url: String?, id: String?) {
        val partner = UserSession.getMainBean()?.userIdOther ?: return
        // Null arguments are sent as empty strings, so the receiver always finds all four keys and
        // a type.
        val body = EMCustomMessageBody(type ?: "")
        body.params = mapOf("title" to (title ?: ""), "image" to (image ?: ""), "url" to (url ?: ""), "id" to (id ?: ""))
        val message = EMMessage.createSendMessage(EMMessage.Type.CUSTOM)
        message.to = partner
        message.addBody(body)
        EMClient.getInstance().chatManager().sendMessage(message)
    }

    companion object {
        @JvmField
        val instance = ChannelManager()
    }
}
