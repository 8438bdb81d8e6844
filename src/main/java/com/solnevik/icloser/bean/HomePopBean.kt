package com.solnevik.icloser.bean

/** A popup of the home: its picture, an optional button and the link both open. */
class HomePopBean(val title: String? = null, val image: String? = null, val button_text: String? = null, val target: String? = null)
