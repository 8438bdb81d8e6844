/*
 * Bound, writable property reference that reads and writes the mListener field of the one
 * HistoryChatAdapter passed in as its receiver.
 */
package app.ui.adapter

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * HistoryChatAdapter.mListener 的可变属性引用
 */
class HistoryChatListenerProperty(target : HistoryChatAdapter) : MutablePropertyReference0Impl(target, HistoryChatAdapter::class.java, "mListener", "getMListener()Lcom/solnevik/icloser/adapter/HistoryChatAdapter\$clickListener;", 0) {
    override fun get(): Any? = (boundReceiver as HistoryChatAdapter).mListener

    /**
     * Null or any value that is not a clickListener fails the cast and throws instead of being
     * stored.
     */
    override fun set(value: Any?) {
        (boundReceiver as HistoryChatAdapter).mListener = value as HistoryChatAdapter.clickListener
    }
}
