package app.im

import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody

/** The app's side of the IM SDK. */
class HxIMHelper private constructor() {

    /** A message as a notification shows it: its text, or the name of its event or command. */
    fun getPushContent(message: EMMessage): String? = when (val body = message.body) {
        is EMTextMessageBody -> body.message
        is EMCustomMessageBody -> body.event()
        is EMCmdMessageBody -> body.action()
        else -> null
    }

    companion object {
        /**
         * Created on the first getInstance call; lazy's default synchronized mode gives every
         * thread the same instance.
         */
        private val helper by lazy { HxIMHelper() }

        fun getInstance() = helper
    }
}
