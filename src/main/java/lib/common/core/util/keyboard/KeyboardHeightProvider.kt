package lib.common.core.util.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/** Tells its observer the soft keyboard's height: the part of the window the visible frame leaves out. */
class KeyboardHeightProvider(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    private var observer: KeyboardHeightObserver? = null
    /**
     * -1 makes the first layout pass always report, even a height of 0.
     */
    private var lastHeight = -1

    fun start() = activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)

    fun close() = activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }

    override fun onGlobalLayout() {
        val root = activity.window.decorView
        val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        // Whatever lies below the visible frame counts, bars included. For example, a root of 2400
        // with visible bottom 1500 gives 900.
        val height = (root.height - visible.bottom).coerceAtLeast(0)
        // Layout passes that leave the height unchanged are not reported.
        if (height == lastHeight) return
        lastHeight = height
        observer?.onKeyboardHeightChanged(height, activity.resources.configuration.orientation)
    }
}
