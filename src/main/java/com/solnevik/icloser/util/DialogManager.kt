package com.solnevik.icloser.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

/** The app's confirm dialog: a title, a message, a confirm and a cancel button. */
object DialogManager {

    fun create(
        context: Context, title: String?, message: String?, confirmText: String?, cancelText: String?,
        onConfirm: () -> Unit = {}, onCancel: () -> Unit = {}
    ): Dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(confirmText) { _, _ -> onConfirm() }
        .setNegativeButton(cancelText) { _, _ -> onCancel() }
        .create()
}
