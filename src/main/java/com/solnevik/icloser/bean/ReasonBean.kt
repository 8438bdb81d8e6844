package com.solnevik.icloser.bean

/**
 * It is Serializable, so it can be put in an Intent extra or a Bundle.
 */
class ReasonBean(val id: Int = 0, val title: String? = null, val icon: String? = null, var isSelect: Boolean = false) : java.io.Serializable
