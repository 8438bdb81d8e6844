package com.solnevik.icloser.dlna.center

/** The video of the room: its link and title, where it stands, and whether the partner chose it. */
class DlnaMediaModel {
    var url: String? = null
    var title: String? = null
    var progress = 0
    /**
     * A new model starts as playing, not finished, and not chosen by the partner.
     */
    var playing = true
    var finished = false
    var fromPair = false
}
