package com.solnevik.icloser.bean

/**
 * price is text. category_id is compared with the store's shopId as text.
 */
class PetGoodsBean(
    val id: String? = null,
    val category_id: String? = null,
    val price: String? = null,
    val img: String? = null,
    val name: String? = null,
    val endecode_effect: PetHandleEffectsBean? = null
)
