package app.chat.listener

import com.solnevik.icloser.bean.ChatActivityBean

/**
 * 聊天触发互动监听器
 */
interface ChatActivityListener {

    /**
     * 聊天触发的互动
     */
    fun onChatActivity(activityBean: ChatActivityBean)
}
