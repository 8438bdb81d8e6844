package app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.load
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.PetHandleGoodsItemsBean

/** The props of one kind that the couple holds, each with its count. */
class GoodsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and mutable: a caller that changes it directly must notify the adapter itself.
     */
    val data = ArrayList<PetHandleGoodsItemsBean>()
    private var listener: DataListener<PetHandleGoodsItemsBean>? = null

    /** Shows these props in place of the ones before. */
    fun addData(list: List<PetHandleGoodsItemsBean>) {
        // Replaces the list rather than appending to it.
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setListener(listener: DataListener<PetHandleGoodsItemsBean>) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pet_goods, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.findViewById<ImageView>(R.id.iv_goods_img).load(item.img, R.drawable.pet_goods_placeholder)
        holder.itemView.findViewById<TextView>(R.id.tv_goods_name).text = item.name
        // A missing count shows as x0.
        holder.itemView.findViewById<TextView>(R.id.tv_goods_num).text = "x${item.num ?: 0}"
        // The position is read at tap time, so it follows moves; it is -1 (NO_POSITION) once the
        // row is gone. The item is the one bound here.
        holder.itemView.setOnClickListener { listener?.onItemSelected(holder.bindingAdapterPosition, item, holder) }
    }

    override fun getItemCount(): Int = data.size

    interface DataListener<T> {
        fun onItemSelected(position: Int, itemData: T, holder: RecyclerView.ViewHolder)
    }
}
