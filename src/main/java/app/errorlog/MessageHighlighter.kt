/*
 * Offers a stateless singleton entry point taking a chat message, keyword and target TextView.
 */
package app.errorlog

import android.content.Context
import android.widget.TextView

import com.hyphenate.chat.EMMessage

object MessageHighlighter {
    fun highlight(context: Context, item: EMMessage, keyWord: String, textView: TextView) {
        // Does nothing with its arguments.
    }
}
