package com.solnevik.icloser.bean

/** A guide video of the app's settings, for the phones of one maker (rom). */
class VideoBean(val rom: String? = null, val url: String? = null)
