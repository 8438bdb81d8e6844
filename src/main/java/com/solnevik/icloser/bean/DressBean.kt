package com.solnevik.icloser.bean

/** One item placed in the home scene. */
class DressBean(val categoryId: Int = 0, val extra: Extra? = null) {

    class Extra(var status: Int? = null, val imgCartoonCut: String? = null)
}
