package com.solnevik.icloser.bean

import java.io.Serializable

/** One diary entry: its words, privacy, reasons, mood, pictures and the partner's reaction. */
class DiaryListItemContentBean(
    val content: String? = null,
    val isPrivate: Boolean = false,
    val reasons: ArrayList<ReasonBean>? = null,
    val emotion: ReasonBean? = null,
    val image: ArrayList<ImageBean> = ArrayList(),
    val diaryId: Int = 0,
    var action: ReasonBean? = null
) : Serializable {

    /**
     * Must stay Serializable: an entry holds a list of these, and serializing the entry fails
     * otherwise.
     */
    class ImageBean : Serializable {
        var url: String? = null
        var illegal: Boolean = false
        var width: Int = 0
        var height: Int = 0
    }
}
