package app.common

import android.view.View
import android.view.ViewGroup

/**
 * Animates a dialog's content in, and an overlay panel out of its parent.
 */
class StatusBarHelper private constructor() {

    fun attach(content: ViewGroup) {
        // Alpha is reset to 0 first, so a view shown before still fades in from invisible.
        content.alpha = 0f
        content.animate().alpha(1f).setDuration(DURATION).start()
    }

    fun dismiss(view: View) {
        // The view is removed only after the fade ends. A view with no parent just stays faded
        // out.
        view.animate().alpha(0f).setDuration(DURATION).withEndAction {
            (view.parent as? ViewGroup)?.removeView(view)
        }.start()
    }

    companion object {
        private const val DURATION = 200L
        private val INSTANCE = StatusBarHelper()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
