/*
 * Shares one observable visibility flag through a lazily created instance.
 */
package app.errorlog

import androidx.lifecycle.MutableLiveData

class PuzzleShow {

    val isPuzzleShow = MutableLiveData<Boolean>()

    init {
        // postValue applies on the main thread later, so value can read null until then.
        isPuzzleShow.postValue(false)
    }

    companion object PuzzleShowHolder {
        val instance by lazy { PuzzleShow() }
    }


}
