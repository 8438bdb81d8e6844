package com.solnevik.icloser.bean

/** A person's clothing of one kind (cid 1 is the body), piece by piece for the rest and the busy pose. */
class DressCoserApplyBean(val cid: Int = 0, val rest: List<ShowBean>? = null, val busy: List<ShowBean>? = null) {

    /** One piece: its picture and box in background units; a higher degree draws on top. */
    class ShowBean(
        val img: String? = null,
        val pos_x: Float = 0f,
        val pos_y: Float = 0f,
        val width: Float = 0f,
        val height: Float = 0f,
        val degree: Int = 0
    )
}
