package com.solnevik.icloser.bean

import androidx.lifecycle.MutableLiveData

/** State the home's views observe. */
object LiveDataBean {

    /** The couple's "miss you": 1 none, 2 sent, 3 a heart received. */
    val matchAction = MutableLiveData<Int>()

    /**
     * Uses postValue, so it may be called off the main thread; observers may see only the latest
     * value.
     */
    fun setMatchAction(action: Int) = matchAction.postValue(action)

    /** Each main data the session keeps. */
    val mainData = MutableLiveData<MainBean>()
}
