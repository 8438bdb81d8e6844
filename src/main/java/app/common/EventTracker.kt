package app.common

import android.util.Log

/** Analytics events: the event name with key/value pairs, written to the log. */
object EventTracker {

    fun onEvent(event: String?, vararg params: String?) {
        Log.i("EventTracker", (listOf(event) + params.toList().chunked(2).map { it.joinToString("=") }).joinToString(" "))
    }
}
