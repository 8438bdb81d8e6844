package app.log

import android.util.Log

object Logger {

    fun log(tag: String?, msg: String?) {
        // A null tag falls back to TAG, and a null msg is logged as the text "null".
        Log.d(tag ?: TAG, msg ?: "null")
    }

    fun log(msg: String?) = log(null, msg)

    fun info(tag: String?, msg: String?) {
        Log.i(tag ?: TAG, msg ?: "null")
    }

    fun e(tag: String?, msg: String?) {
        Log.e(tag ?: TAG, msg ?: "null")
    }

    fun error(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }

    private const val TAG = "Closer"
}
