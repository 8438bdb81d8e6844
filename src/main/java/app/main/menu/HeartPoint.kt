package app.main.menu

/** One falling heart of HeartRainView: start and end as fractions of the view, timed in ms. */
class HeartPoint {
    var startTime = 0L
    var startX = 0f
    var startY = 0f
    var endX = 0f
    var endY = 0f
    /**
     * In ms, as an Int, while startTime is a Long.
     */
    var duration = 0
}
