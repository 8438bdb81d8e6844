package app.common

import android.util.Log

/** Analytics events: the event name with key/value pairs, written to the log. */
object EventTracker {

    /**
     * One set serves trackSingle and trackOnce, so either one blocks the other for the same event
     * name.
     */
    private val once = HashSet<String>()

    fun onEvent(event: String?, vararg params: String?) {
        // Parameters pair up in order. ("a", "1", "b") logs "event a=1 b"; a trailing odd key
        // stands alone.
        Log.i("EventTracker", (listOf(event) + params.toList().chunked(2).map { it.joinToString("=") }).joinToString(" "))
    }

    /** Like onEvent, but only the first time in this run of the app. */
    fun trackSingle(event: String?, vararg params: String?) {
        // A null event counts as "", so only the first null-named event is logged.
        if (once.add(event ?: "")) onEvent(event, *params)
    }

    /** An event from a web page, with its parameters as JSON text. */
    fun trackRepeat(event: String?, params: String?) = onEvent(event, "params", params)

    /** Like trackRepeat, but only the first time in this run of the app. */
    fun trackOnce(event: String?, params: String?) {
        if (once.add(event ?: "")) trackRepeat(event, params)
    }
}
