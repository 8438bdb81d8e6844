package com.solnevik.icloser.bean

/** The membership: its end, in seconds. */
class VipInfoBean(val expire_time: Long = 0)
