package app.event

import androidx.lifecycle.MutableLiveData
import com.solnevik.icloser.bean.MainBean

/** Tells observers that the main data changed, with the kind of change (e.g. 2, 3: a VIP popup was shown). */
class EventHub private constructor() {
    val mainBeanChanged = MutableLiveData<Pair<Int, MainBean>>()

    fun notifyChanged(type: Int, bean: MainBean) {
        // postValue works from any thread. Several posts before the main thread runs deliver only
        // the last one.
        mainBeanChanged.postValue(type to bean)
    }

    companion object {
        val instance: EventHub by lazy { EventHub() }
    }
}
