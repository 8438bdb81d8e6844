package app.ui.dialog.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list of items of several types, each type shown by the binder registered for it. */
class CommonAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    val listData: MutableList<Any> = ArrayList()
    private val binders = ArrayList<BaseAdapter2<*>>()
    private var onItemClick: OnItemClickListener<Any>? = null

    val dataCount: Int get() = listData.size

    fun register(binder: BaseAdapter2<*>): CommonAdapter {
        // Every binder reaches its adapter through this field.
        binder.commonAdapter = this
        binders.add(binder)
        return this
    }

    /** Registers a binder by its class (built with its no-argument constructor). */
    fun register(binder: Class<out BaseAdapter2<*>>): CommonAdapter = register(binder.getDeclaredConstructor().newInstance())

    fun setOnItemClickListener(listener: OnItemClickListener<Any>) {
        onItemClick = listener
    }

    fun setData(list: List<*>?) {
        listData.clear()
        // Null entries are dropped, so the indexes match the rows shown.
        list?.filterNotNull()?.let { listData.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        binders.indexOfFirst { it.itemClass.isInstance(listData[position]) }.coerceAtLeast(0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(binders[viewType].getLayoutId(viewType), parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        binders[holder.itemViewType].bind(holder, listData[position])
        // The position is read at tap time, so a moved row reports its current index.
        holder.itemView.setOnClickListener { onItemClick?.onItemClick(listData[holder.position()], holder.position()) }
    }

    override fun getItemCount(): Int = listData.size
}
