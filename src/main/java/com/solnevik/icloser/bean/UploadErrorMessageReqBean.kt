package com.solnevik.icloser.bean

/** An outside library's error, as reported to the server (time in seconds). */
data class UploadErrorMessageReqBean(
    var uid: String? = null, var device: String? = null, var type: Int = 0, var code: String? = null, var message: String? = null,
    var model: String? = null, var sys: String? = null, var version: String? = null, var net: String? = null, var time: Int = 0
)
