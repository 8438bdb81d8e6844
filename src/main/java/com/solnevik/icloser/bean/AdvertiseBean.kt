package com.solnevik.icloser.bean

/** The bulletin board. */
class AdvertiseBean(val list: List<ListBean>? = null) {

    /** One notice: picture, corner icon, state (1 running, 2 over), link and time span (seconds). */
    class ListBean(
        val main_title: String? = null,
        val state: Int = 0,
        val target: String? = null,
        val image: String? = null,
        val corner_icon: String? = null,
        val begtime: Long = 0,
        val endtime: Long = 0
    )
}
