package app.log

import android.util.Log

object Logger {

    fun log(tag: String?, msg: String?) {
        Log.d(tag ?: "Closer", msg ?: "null")
    }
}
