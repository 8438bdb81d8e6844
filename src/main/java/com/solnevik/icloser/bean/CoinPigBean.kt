package com.solnevik.icloser.bean

/** The rewarded video that doubles the piggy bank's coins: its ad platform and position. */
class CoinPigBean(val platform: String? = null, val appId: String? = null, val posId: String? = null)
