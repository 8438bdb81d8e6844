package app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.PermissionBean

/** The permissions a dialog asks for, one row each. */
class PermissionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds its own copy of the items; setData replaces them all.
     */
    private val data = ArrayList<PermissionBean>()

    fun setData(list: List<PermissionBean>) {
        data.clear()
        data.addAll(list)
        // Every row is rebound, since the whole list may have changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_permission, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // icon is a drawable resource id.
        holder.itemView.findViewById<ImageView>(R.id.iv_permission_icon).setImageResource(data[position].icon)
        holder.itemView.findViewById<TextView>(R.id.tv_permission_name).text = data[position].name
        holder.itemView.findViewById<TextView>(R.id.tv_permission_desc).text = data[position].desc
    }

    override fun getItemCount(): Int = data.size
}
