package com.solnevik.icloser.bean

/**
 * Every parameter has a default, so Kotlin gives the class a no-argument constructor.
 */
class NewYearCoinBean(val title: String? = null, val content: String? = null, val gold: Int = 0)
