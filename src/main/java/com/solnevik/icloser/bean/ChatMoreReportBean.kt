package com.solnevik.icloser.bean

/** A quick report the chat's "more" panel offers the partner (e.g. home safe): its icon and words. */
class ChatMoreReportBean(val image: String? = null, val content: String? = null)
