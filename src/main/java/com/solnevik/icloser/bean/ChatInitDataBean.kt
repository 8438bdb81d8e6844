package com.solnevik.icloser.bean

/** The chat screen's start data. */
class ChatInitDataBean(val relation: RelationBean? = null, var back_ground: BackGroundBean? = null) {

    /** The chat's background picture. */
    class BackGroundBean(var cover_image: String? = null)

    /** The couple's chat relation: its name, picture and description. */
    class RelationBean(var name: String = "", var image: String = "", var describle: String = "")
}
