package com.solnevik.icloser.bean

/** A prop the couple holds, and how many. */
class PetHandleGoodsItemsBean(val id: Int? = null, val proptype: Int? = null, var num: Int? = null, val name: String? = null, val img: String? = null)
