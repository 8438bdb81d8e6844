package com.solnevik.icloser.bean

/**
 * content is never null. top is a var, so a list can change it in place.
 */
class StickyInfo(
    val id: Int = 0,
    val templateId: Int = 0,
    val updateBy: String? = null,
    val updateAt: String? = null,
    val content: String = "",
    var top: Int = 0
)
