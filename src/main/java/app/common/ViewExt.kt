package app.common

import android.view.View

/**
 * visible() and show() both set VISIBLE, while hide() and gone() both set GONE. GONE frees the
 * layout space; INVISIBLE (invisible()) keeps it.
 */
fun View.visible() {
    visibility = View.VISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.showViews() = show()

fun View.hideViews() = hide()

/**
 * The listener ignores the clicked view, and it replaces any listener already set on this view.
 */
fun View.onClick(block: () -> Unit) = setOnClickListener { block() }

fun View.setOnClick(block: () -> Unit) = onClick(block)

object ViewUtils {

    fun show(view: View) = view.show()

    fun visible(view: View) = view.visible()

    fun hide(view: View) = view.hide()

    fun gone(view: View) = view.gone()

    fun onClick(view: View, block: () -> Unit) = view.onClick(block)
}
