package com.solnevik.icloser.bean

/** A row of the chat's manage menu: its id (the action), its words, a note, whether members only. */
class ChatManageBean(val id: Int, val content: String, val describe: String? = null, val isNeedVip: Boolean = false)
