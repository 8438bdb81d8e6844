/*
 * Error handler that toasts a throwable's message, showing "null" when it has none.
 */
package com.solnevik.icloser.activity

import app.common.ToastUtil
object ShowErrorToast : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        ToastUtil.show(it.message.toString())
    }
}
