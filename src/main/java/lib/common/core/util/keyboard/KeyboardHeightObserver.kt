package lib.common.core.util.keyboard

/**
 * A fun interface, so a lambda can serve. The height is in pixels and never negative.
 */
fun interface KeyboardHeightObserver {
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
