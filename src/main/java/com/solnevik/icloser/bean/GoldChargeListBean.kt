package com.solnevik.icloser.bean

/** One gold package to buy: its pictures, the gold, the price in fen and the gold given on top. */
class GoldChargeListBean(
    val icon: String? = null,
    val tag: String? = null,
    val saleImage: String? = null,
    val coin: Int = 0,
    val money: Int = 0,
    val extra: Int = 0,
    val productCode: String? = null
)
