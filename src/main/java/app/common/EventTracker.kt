package app.common

import android.util.Log

/** Analytics events: the event name with key/value pairs, written to the log. */
object EventTracker {

    private val once = HashSet<String>()

    fun onEvent(event: String?, vararg params: String?) {
        Log.i("EventTracker", (listOf(event) + params.toList().chunked(2).map { it.joinToString("=") }).joinToString(" "))
    }

    fun onShowEvent(event: String?, vararg params: String?) = onEvent(event, *params)

    fun track(event: String?, vararg params: String?) = onEvent(event, *params)

    fun trackEvent(event: String?) = onEvent(event)

    fun report(event: String?, vararg params: String?) = onEvent(event, *params)

    fun reportShow(eventKey: String?, key: String?, value: String?) = onEvent(eventKey, key, value)

    fun reportClick(eventKey: String?, key: String?, value: String?) = onEvent(eventKey, key, value)

    fun onImpression(event: String?, vararg params: String?) = onEvent(event, *params)

    fun logEvent(event: String?, vararg params: String?) = onEvent(event, *params)

    fun onPageEvent(event: String?, vararg params: String?) = onEvent(event, *params)

    fun trackClick(event: String?, vararg params: String?) = onEvent(event, *params)

    fun trackImpression(event: String?, vararg params: String?) = onEvent(event, *params)

    /** Like track, but only the first time in this run of the app. */
    fun trackSingle(event: String?, vararg params: String?) {
        if (once.add(event ?: "")) onEvent(event, *params)
    }

    fun trackEventWithParam(event: String?, key: String?, value: String?) = onEvent(event, key, value)

    fun onEventWithParams(event: String?, key: String?, value: String?) = onEvent(event, key, value)

    /** An event from a web page, with its parameters as JSON text. */
    fun trackRepeat(event: String?, params: String?) = onEvent(event, "params", params)

    /** Like trackRepeat, but only the first time in this run of the app. */
    fun trackOnce(event: String?, params: String?) {
        if (once.add(event ?: "")) trackRepeat(event, params)
    }
}
