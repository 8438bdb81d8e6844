package com.solnevik.icloser.bean

/** The server's reply envelope: status 200 is success, msg explains any other status. */
class BaseBean<T>(val status: Int = 0, val msg: String = "", val data: T? = null, val cached: Boolean = false)
