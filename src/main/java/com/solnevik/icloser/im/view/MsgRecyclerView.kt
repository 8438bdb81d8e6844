/*
 * A vertical chat list that pages stored messages in from MsgDBManager and prepends each page when
 * the user scrolls to the top, while addMessage appends new messages at the bottom. msgData is the
 * one backing list handed to the MultiTypeAdapter. dataIndex and canLoadMore carry the paging
 * position between loads. A message is flagged to show its time when it is 300 or more after the
 * message before it. The init block loads the first page before scrolling to the last item, so the
 * list opens at the newest message.
 */
package com.solnevik.icloser.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.chat.adapter.OtherMessageDelegate
import app.chat.adapter.SelfMessageDelegate
import app.common.EventTracker
import app.common.UserSession
import app.core.factory.MsgDBManager
import com.drakeet.multitype.MultiTypeAdapter
import com.solnevik.icloser.bean.MsgDBBean

class MsgRecyclerView(
    context: Context,
    attributeSet: AttributeSet
) :
    RecyclerView(context, attributeSet) {

    private val msgData = mutableListOf<MsgDBBean>()
    private val mAdapter = MultiTypeAdapter()
    private val onScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // A page is loaded only once scrolling has settled with the first item visible.
            if (newState == SCROLL_STATE_IDLE) {
                EventTracker.onEvent("Movie.Chat.Slide")
                val linearLayoutManager = layoutManager as LinearLayoutManager
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    getDataByPage()
                }
            }
        }

    }

    /**
     * Count of messages read from the database so far, used as the offset of the next page;
     * messages from addMessage are not counted.
     */
    var dataIndex = 0
    var canLoadMore = true
    var pageSize = 20
    private var listener: OnListTouchedListener? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = initAdapter()
        overScrollMode = View.OVER_SCROLL_NEVER
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // With zero durations and change animations off, the whole-list refreshes below update
        // without animating.
        itemAnimator?.addDuration = 0
        itemAnimator?.changeDuration = 0
        itemAnimator?.removeDuration = 0
        itemAnimator?.moveDuration = 0
        (itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        addOnScrollListener(onScrollListener)
        getDataByPage()
        scrollToPosition(msgData.size - 1)
    }

    private fun getDataByPage() {
        if (canLoadMore) {
            val dataList =
                MsgDBManager.instance.queryMsgByPage(UserSession.getMainBean()?.pairId!!, dataIndex, pageSize)
            if (dataList.isNotEmpty()) {
                dataIndex += dataList.size
                canLoadMore = MsgDBManager.instance.hasMoreMsg(dataIndex)
                // The page comes newest first; a message shows its time when the next older one is 300 or more before it
                var lastTimeBean = if (msgData.isEmpty()) dataList[0] else msgData[0]
                // Example: top message at 1000 and page dates 950, 600, 500 give 1000 false (gap
                // 50), 950 true (gap 350) and 600 false (gap 100). 500 is left for the next page
                // or the check below.
                dataList.forEach {
                    lastTimeBean.showTime =
                        lastTimeBean.date - it.date >= 300
                    lastTimeBean = it
                }
                // With no older pages left, the oldest message always shows its time.
                if (!canLoadMore) {
                    dataList[dataList.size - 1].showTime = true
                }
                // The page is reversed to oldest first and put at the front, so existing items
                // move down by the page size.
                msgData.addAll(0, dataList.reversed())
                mAdapter.items = msgData
                mAdapter.notifyDataSetChanged()
                // After the insert, dataList.size - 1 is the newest loaded message, just above the
                // former top; on the first load it is the last item.
                scrollToPositionA(dataList.size - 1)
            } else {
                canLoadMore = false
            }
        }
    }

    private fun scrollToPositionA(position: Int) {
        val linearLayoutManager = layoutManager as LinearLayoutManager
        val firstPos = linearLayoutManager.findFirstVisibleItemPosition()
        val lastPos = linearLayoutManager.findLastVisibleItemPosition()
        when {
            // Targets outside the visible range are jumped to directly; a visible target is
            // scrolled by its top offset so it sits at the top edge.
            position <= firstPos -> scrollToPosition(position)
            position <= lastPos -> {
                val top = getChildAt(position - firstPos).top
                scrollBy(0, top)
            }
            else -> scrollToPosition(position)
        }
    }

    fun scrollToBottom() {
        val linearLayoutManager = layoutManager as LinearLayoutManager
        // Jumps only when the last message is not already fully visible.
        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() != msgData.size - 1) {
            scrollToPosition(msgData.size - 1)
        }
    }

    private fun initAdapter(): MultiTypeAdapter {
        mAdapter.apply {
            register(
                MsgDBBean::class.java
            )
                .to(SelfMessageDelegate(), OtherMessageDelegate())
                .withKotlinClassLinker { _, bean ->
                    if (bean.from == UserSession.AccountStore.userId) {
                        SelfMessageDelegate::class
                    } else {
                        OtherMessageDelegate::class
                    }
                }
        }
        return mAdapter
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // The listener is told on each touch-down, and the event is still passed on to normal
        // scrolling.
        if (e?.action == MotionEvent.ACTION_DOWN) {
            listener?.onListTouched()
        }
        return super.onTouchEvent(e)
    }

    fun setOnListTouchedListener(listener: OnListTouchedListener) {
        this.listener = listener
    }

    fun addMessage(data: MsgDBBean) {
        if (msgData.isNotEmpty()) {
            if (data.date - msgData[msgData.size - 1].date >= 300) {
                data.showTime = true
            }
        } else {
            // The first message in an empty list stops paging and always shows its time.
            canLoadMore = false
            data.showTime = true
        }
        msgData.add(data)
        mAdapter.items = msgData
        mAdapter.notifyDataSetChanged()
        val linearLayoutManager = layoutManager as LinearLayoutManager
        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() != msgData.size) {
            smoothScrollToPosition(msgData.size - 1)
        }
    }

    interface OnListTouchedListener {
        fun onListTouched()
    }
}
