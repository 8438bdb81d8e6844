package com.solnevik.icloser.bean

/** A user looking for a partner: who they are and their match code. */
class CpddListBean(
    val uid: String = "",
    val avatar: String? = null,
    val avatar_hd: String? = null,
    val nickName: String? = null,
    val code: String? = null,
    val sex: Int = 0,
    val birthday: Long = 0
)
