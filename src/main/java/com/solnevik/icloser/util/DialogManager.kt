package com.solnevik.icloser.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import com.solnevik.icloser.R

/** The app's confirm dialog: a title, a message, a confirm button and, where given, a cancel button. */
object DialogManager {

    fun create(
        context: Context, title: String?, message: String?, confirmText: String?, cancelText: String? = null,
        subText: String? = null, cancelable: Boolean = true, onConfirm: () -> Unit = {}, onCancel: () -> Unit = {}
    ): Dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(listOfNotNull(message, subText).joinToString("\n"))
        .setCancelable(cancelable)
        .setPositiveButton(confirmText) { _, _ -> onConfirm() }
        .apply { if (cancelText != null) setNegativeButton(cancelText) { _, _ -> onCancel() } }
        .create()

    /**
     * The same as create, with no subText and always cancelable.
     */
    fun createDialog(
        context: Context, title: String?, message: String?, confirmText: String?, cancelText: String? = null,
        onConfirm: () -> Unit = {}, onCancel: () -> Unit = {}
    ): Dialog = create(context, title, message, confirmText, cancelText, onConfirm = onConfirm, onCancel = onCancel)

    /** Shows the dialog at once: onCancelClick is its confirm button, onActionClick its cancel button. */
    fun showCommonDialog(
        context: Context, title: String?, message: String?, confirmText: String?,
        onCancelClick: () -> Unit = {}, onActionClick: () -> Unit = {}
    ): Dialog = create(context, title, message, confirmText, context.getString(R.string.shop_cancel), onConfirm = onCancelClick, onCancel = onActionClick).also { it.show() }
}
