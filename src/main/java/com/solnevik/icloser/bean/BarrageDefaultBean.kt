package com.solnevik.icloser.bean

/** A ready-made barrage line offered in the movie room. */
class BarrageDefaultBean(var id: Int = 0, var content: String? = null)
