package com.solnevik.icloser.activity

import app.common.ToastUtil as SnackToast

object ShowErrorToast : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // A throwable without a message shows the text "null".
        SnackToast.show(it.message.toString())
    }
}
