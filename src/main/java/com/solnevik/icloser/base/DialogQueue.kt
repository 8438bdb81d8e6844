package com.solnevik.icloser.base

import android.app.Dialog

/** A screen's dialogs, shown one at a time: the highest priority first, then in the order they came. */
class DialogQueue {
    private val waiting = ArrayList<Pair<Int, Dialog>>()
    private var showing: Dialog? = null

    fun enqueue(dialog: Dialog) = add(0, dialog)

    fun add(priority: Int, dialog: Dialog) {
        // Goes before the first lower priority, so equal priorities keep arrival order; e.g. [5,
        // 0] plus 3 gives [5, 3, 0].
        val index = waiting.indexOfFirst { it.first < priority }
        waiting.add(if (index < 0) waiting.size else index, priority to dialog)
        showNext()
    }

    private fun showNext() {
        // Checks isShowing too, so a dialog closed without this listener does not block the rest.
        if (showing?.isShowing == true || waiting.isEmpty()) return
        val next = waiting.removeAt(0).second
        showing = next
        next.setOnDismissListener {
            showing = null
            showNext()
        }
        next.show()
    }
}
