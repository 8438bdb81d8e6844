package com.solnevik.icloser.bean

/**
 * isSelect is the only var, so a list can mark the chosen template in place.
 */
class StickyTemplateInfo(
    val id: Int = 0,
    val icon: String? = null,
    val label: String? = null,
    val img: String? = null,
    val imgList: String? = null,
    val listTop: Int = 0,
    val listLeft: Int = 0,
    val listBottom: Int = 0,
    val listRight: Int = 0,
    var isSelect: Boolean = false
)
