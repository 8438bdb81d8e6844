package app.chat.listener

import com.solnevik.icloser.bean.ChatMoreReportBean

/** A quick report chosen in the chat's "more" panel. */
interface ChatMoreItemClickListener {
    /**
     * Called with the report the user picked in the chat's more panel.
     */
    fun onMoreReportClick(bean: ChatMoreReportBean)
}
