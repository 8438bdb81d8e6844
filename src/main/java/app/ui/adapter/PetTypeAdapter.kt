package app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.PetHandleGoodsBean
import com.solnevik.icloser.bean.PetHandleGoodsItemsBean

/** The tabs of the cat's prop kinds; the selected one starts as [type]. */
class PetTypeAdapter(private var type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data = ArrayList<PetHandleGoodsBean>()
    private var listener: TypeSelectListener? = null

    fun addData(list: List<PetHandleGoodsBean>) {
        // Appends: calling this twice shows every kind twice.
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setTypeSelectListener(listener: TypeSelectListener) {
        this.listener = listener
    }

    /** The props of a kind. */
    fun loadGoods(type: Int, result: (List<PetHandleGoodsItemsBean>) -> Unit) =
        result(data.firstOrNull { it.type == type }?.items.orEmpty())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pet_type, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        (holder.itemView as TextView).text = bean.name
        // Every row whose type equals the selected one shows as selected.
        holder.itemView.isSelected = bean.type == type
        holder.itemView.setOnClickListener {
            // A kind without a type can't be selected, so the tap is ignored.
            type = bean.type ?: return@setOnClickListener
            // All rows are rebound so that the old selection clears.
            notifyDataSetChanged()
            listener?.onTypeSelected(holder.bindingAdapterPosition, bean, holder)
        }
    }

    override fun getItemCount(): Int = data.size

    interface TypeSelectListener {
        fun onTypeSelected(position: Int, mPetTypeBean: PetHandleGoodsBean, Holder: RecyclerView.ViewHolder)
    }
}
