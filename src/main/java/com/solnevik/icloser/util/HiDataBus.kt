package com.solnevik.icloser.util

import androidx.lifecycle.MutableLiveData

/** Named events that screens observe (e.g. "VIP_PAY_SUCCESS"). */
object HiDataBus {

    class Channel : MutableLiveData<Any>() {
        /**
         * postValue works from any thread. Several posts before the main thread runs deliver only
         * the last one.
         */
        fun post(value: Any) = postValue(value)
    }

    private val channels = HashMap<String, Channel>()

    @Synchronized
    fun with(name: String): Channel = channels.getOrPut(name) { Channel() }
}
