package com.solnevik.icloser.bean

import app.common.UserSession

/** One item placed in the home scene: its goods, picture and place, in background units. */
class DressBean(
    val id: Int = 0,
    val categoryId: Int = 0,
    val name: String? = null,
    val img: String? = null,
    val action: String? = null,
    var x: Float = 0f,
    var y: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f,
    val canDelete: Boolean? = null,
    val extra: Extra? = null
) {

    /** A person's owner, status and clothes; the photo's picture and tilt; the cat's state. */
    class Extra(
        var status: Int? = null,
        val imgCartoonCut: String? = null,
        val x: Float? = null,
        val rate: Float? = null,
        val userId: String? = null,
        val coser_apply: List<DressCoserApplyBean>? = null
    ) {
        /**
         * True only when userId equals the account's id; a null userId matches only a null account
         * id.
         */
        fun is_self(): Boolean = userId == UserSession.AccountStore.userId
    }
}
