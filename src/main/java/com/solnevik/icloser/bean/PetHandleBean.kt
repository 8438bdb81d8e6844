package com.solnevik.icloser.bean

/** The cat's props by kind, with its mood and satiety (0 to 1000). */
class PetHandleBean(val prop: List<PetHandleGoodsBean>? = null, val mood: Int = 0, val satiety: Int = 0)
