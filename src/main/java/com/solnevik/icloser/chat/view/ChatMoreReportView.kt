/*
 * Shows a panel of report entries as a four-column grid, filled once at construction from
 * ChatHelper's report list. Each cell binds a ChatMoreReportBean's image and content. A tap sends
 * the bean to the listener set through setChatMoreReportClickListener and logs a chat event. The
 * listener field is read at tap time, so it can be set after the view is built.
 */
package com.solnevik.icloser.chat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.helper.ChatHelper
import app.chat.listener.ChatMoreItemClickListener
import app.common.DensityUtils
import app.common.EventTracker
import app.common.load
import app.ui.dialog.adapter.BaseAdapter2
import app.ui.dialog.adapter.BaseViewHolder
import app.ui.dialog.adapter.CommonAdapter
import app.ui.dialog.adapter.OnItemClickListener
import app.widget.GridSpacingItemDecoration
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.ChatMoreReportBean

class ChatMoreReportView(val ctx: Context, attributeSet: AttributeSet) :
    FrameLayout(ctx, attributeSet) {
    /**
     * Stays null until a listener is set; taps before that still log the event but notify no one.
     */
    private var listener: ChatMoreItemClickListener? = null
    private val adapter: CommonAdapter = CommonAdapter()
        .register(ReportAdapter())
    fun setChatMoreReportClickListener(mChatMoreItemClickListener: ChatMoreItemClickListener) {
        this.listener = mChatMoreItemClickListener
    }


    class ReportAdapter : BaseAdapter2<ChatMoreReportBean>() {
        override fun convert(vh: BaseViewHolder, data: ChatMoreReportBean) {
            val itemView = vh.itemView
            itemView.findViewById<ImageView>(R.id.iv_icon).load(data.image)
            itemView.findViewById<TextView>(R.id.tv_text).text   = data.content
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_chat_more_report_icon
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_report).apply {
            // The span count 4 matches the first argument of the spacing decoration, so both must
            // change together.
            layoutManager = GridLayoutManager(ctx, 4)
            addItemDecoration(
                GridSpacingItemDecoration(
                    4,
                    DensityUtils.dp2px(10),
                    DensityUtils.dp2px(14),
                    DensityUtils.dp2px(16),
                    true
                )
            )
            // The qualified this is needed because inside apply, a bare adapter means the
            // RecyclerView's own property.
            adapter = this@ChatMoreReportView.adapter
        }
        adapter.apply {
            setData(ChatHelper.instance.getMoreReportList())
            notifyDataSetChanged()
            setOnItemClickListener(object :OnItemClickListener<Any>{
                override fun onItemClick(data: Any?, position: Int) {
                    (data as ChatMoreReportBean).let {
                        listener?.onMoreReportClick(it)
                        EventTracker.onEvent("Chat.Messages.Sent", "type", "汇报")
                    }
                }

            })
        }
    }


    /**
     * The init block sits below the property declarations, so the adapter already exists when
     * setupRecyclerView runs.
     */
    init {
        inflate(ctx, R.layout.layout_chat_more_report, this)
        setupRecyclerView()
    }


}
