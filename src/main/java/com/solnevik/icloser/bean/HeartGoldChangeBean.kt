package com.solnevik.icloser.bean

/** Hearts and gold an action changed. */
class HeartGoldChangeBean(val heart: Int = 0, val gold: Int = 0)
