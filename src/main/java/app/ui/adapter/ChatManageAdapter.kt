/*
 * Supplies a fixed list of chat-management menu rows to a RecyclerView. The list is filled once in
 * the initializer and this code never changes it, so item count, binding and clicks all index the
 * same nine entries. Binding shows or hides each row's VIP badge and description line. Taps are
 * forwarded with the entry's id rather than its row index.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnevik.icloser.R
import com.solnevik.icloser.bean.ChatManageBean

import app.common.gone
import app.common.show

class ChatManageAdapter : RecyclerView.Adapter<ChatManageAdapter.ChatViewHolder>() {
    /**
     * Set through setOnItemClickListener; because it is lateinit, the click handler has to test
     * isInitialized before calling it.
     */
    private lateinit var listener: ItemClickListener
    private val items = mutableListOf<ChatManageBean>()

    /**
     * Display order is insertion order, not id order: row 4 holds id 2.
     */
    init {
        items.add(ChatManageBean(1, "备注"))
        items.add(ChatManageBean(3, "更换聊天背景"))
        items.add(ChatManageBean(4, "聊天消息设置" ,"提示音、震动等"))
        items.add(ChatManageBean(5, "新消息通知提醒设置", "收不到通知?"))
        items.add(ChatManageBean(2, "查找聊天记录"))
        items.add(ChatManageBean(6, "恢复漫游聊天记录", "仅近7天数据"))
        items.add(ChatManageBean(7, "备份/恢复历史聊天记录", "长期数据", true))
        items.add(ChatManageBean(8, "删除聊天记录"))
        items.add(ChatManageBean(9, "举报"))
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        holder.contentView.text = items[position].content

        // Both branches set visibility because holders are recycled, and a badge left visible from
        // an earlier bind would otherwise stay.
        if (items[position].isNeedVip)
            holder.vipView.show()
        else
            holder.vipView.gone()

        // A null describe and an empty one both hide the line.
        if (items[position].describe.isNullOrEmpty())
            holder.descView.gone()
        else {
            holder.descView.text = items[position].describe
            holder.descView.show()
        }

        holder.itemView.setOnClickListener() {
            // Clicks before a listener is set are ignored
            if (::listener.isInitialized) {
                listener.onItemClick(items[position].id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_chat_manage_history, parent, false)
        return ChatViewHolder(view)
    }



    inner class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentView: TextView = view.findViewById(R.id.tv_history)
        val arrowView: ImageView = view.findViewById(R.id.iv_go)
        val vipView: ImageView = view.findViewById(R.id.iv_chat_manage_vip)
        val descView: TextView = view.findViewById(R.id.tv_chat_manage_desc)
    }

    interface ItemClickListener {
        /**
         * onBindViewHolder passes the entry's id here, not the adapter position.
         */
        fun onItemClick(position: Int)
    }
}
