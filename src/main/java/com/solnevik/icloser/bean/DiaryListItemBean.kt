package com.solnevik.icloser.bean

/** A day of the diary (yyyy-MM-dd) and its entries; select marks the day the list opened at. */
class DiaryListItemBean(val date: String? = null, val items: MutableList<DiaryListItemContentBean>? = null, var select: Boolean = false)
