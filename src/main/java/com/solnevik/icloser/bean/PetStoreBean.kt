package com.solnevik.icloser.bean

/**
 * The coin balance the store shows, and its goods. A null list shows an empty store.
 */
class PetStoreBean(val gold: Int = 0, val list: List<PetGoodsBean>? = null)
