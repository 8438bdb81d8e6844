/*
 * Holds one inflated shop title row for a RecyclerView; bind copies the JSON item's "name" into
 * the title text and sets the whole row's selected state from the caller's flag.
 */
package app.main.menu

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnevik.icloser.R

import com.alibaba.fastjson.JSONObject

class ShopTitleViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shop_title_item_layout, parent, false)) {

    fun bind(item: JSONObject, select: Boolean) {
        itemView.findViewById<TextView>(R.id.shop_title).apply {
            text = item.getString("name")
        }
        itemView.isSelected = select
    }
}
