package app.common

object UrlQueryUtil {

    /** Adds query to the link, after "?" or "&" as the link already has a query or not. */
    fun appendQuery(url: String, query: String): String =
        if (query.isEmpty()) url else url + (if (url.contains("?")) "&" else "?") + query
}
