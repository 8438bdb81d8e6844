package app.chat.helper

import androidx.lifecycle.MutableLiveData

/** The couple's conversation as the screens show it: the last message's text, told again on refresh. */
class ConversationHelper private constructor() {

    /**
     * Observers get the latest text when they start observing, and nothing before the first push.
     */
    val lastContent = MutableLiveData<String?>()

    fun handlePushContent(content: String?) {
        // setValue must run on the main thread.
        lastContent.value = content
    }

    fun refresh() {
        // This sets the same value again so that observers run once more with the current text.
        lastContent.value = lastContent.value
    }

    companion object {
        val instance by lazy { ConversationHelper() }
    }
}
