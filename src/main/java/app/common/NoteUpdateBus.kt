package app.common

import androidx.lifecycle.MutableLiveData

/** Tells that the couple's notes changed. */
object NoteUpdateBus {
    /**
     * No value until the first post, so a new observer hears nothing until notes change.
     */
    private val changed = MutableLiveData<Boolean>()

    fun liveData(): MutableLiveData<Boolean> = changed
}
