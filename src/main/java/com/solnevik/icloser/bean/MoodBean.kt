package com.solnevik.icloser.bean

/**
 * A mood with an icon for each sex. isSelect is a var, so a list can mark the chosen mood in
 * place.
 */
class MoodBean(val id: Int = 0, val title: String? = null, val maleIcon: String? = null, val femaleIcon: String? = null, var isSelect: Boolean = false)
