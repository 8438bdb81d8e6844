package com.solnevik.icloser.movie.view

import android.content.Context
import com.solnevik.icloser.util.DialogManager

/** Asks to confirm the message; the action runs on 确定. */
class ConfirmDialog(private val context: Context, private val message: String, private val onConfirm: () -> Unit) {
    /**
     * A fresh dialog is built on every show. The cancel button only closes it.
     */
    fun show() = DialogManager.create(context, null, message, "确定", "取消", onConfirm = onConfirm).show()
}
