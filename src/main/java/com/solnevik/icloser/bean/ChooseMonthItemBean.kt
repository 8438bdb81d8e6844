package com.solnevik.icloser.bean

/** A year or a month of the diary's chooser, whether it is chosen, and whether it may be. */
class ChooseMonthItemBean(val item: String? = null, var isSelect: Boolean = false, var canChoose: Boolean = true)
