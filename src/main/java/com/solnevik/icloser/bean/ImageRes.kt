package com.solnevik.icloser.bean

/** A picture of the device's gallery: its file, kind, time and size, and whether it is chosen. */
class ImageRes(val path: String) {
    var type = 0
    var time = 0L
    var videoWidth = 0
    var videoHeight = 0
    /**
     * The chosen state lives on the item itself, so every list holding it shares that state.
     */
    var isSelected = false
}
