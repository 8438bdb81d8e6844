package com.solnevik.icloser.bean

/**
 * All three may be null, so check them before offering an update.
 */
class UpdateBean(val version: String? = null, val url: String? = null, val content: String? = null)
