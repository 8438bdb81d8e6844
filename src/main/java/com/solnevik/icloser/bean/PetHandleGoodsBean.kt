package com.solnevik.icloser.bean

/** One kind of the cat's props (2 food, 3 toys, 4 medicine) and those the couple holds. */
class PetHandleGoodsBean(val type: Int? = null, val name: String? = null, val items: MutableList<PetHandleGoodsItemsBean>? = null)
