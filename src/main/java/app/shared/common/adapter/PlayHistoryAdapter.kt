package app.shared.common.adapter

import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.icloser.bean.MovieHistoryBean

/** The videos played lately; in edit mode a tap selects a video to delete. */
class PlayHistoryAdapter : RecyclerView.Adapter<PlayHistoryAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(i: Int, data: MovieHistoryBean)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * This is the caller's list itself, not a copy.
     */
    private var data: MutableList<MovieHistoryBean> = mutableListOf()
    /**
     * Entries are matched by equals, so remove and containsAll rely on MovieHistoryBean's
     * equality.
     */
    private val selected = mutableListOf<MovieHistoryBean>()
    private var listener: OnItemClickListener? = null
    private var editMode = false
    private var textureView: TextureView? = null
    private var surface: SurfaceTexture? = null

    fun setData(list: MutableList<MovieHistoryBean>) {
        data = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /** The page's preview surface, kept for the rows. */
    fun setTextureView(view: TextureView) {
        textureView = view
    }

    fun setSurfaceTexture(surface: SurfaceTexture?) {
        this.surface = surface
    }

    fun toggleEditMode() {
        editMode = !editMode
        // Leaving edit mode drops the selection, so the next edit starts with nothing selected.
        if (!editMode) selected.clear()
        notifyDataSetChanged()
    }

    fun isEditMode() = editMode

    fun toggleSelect(i: Int, item: MovieHistoryBean) {
        // remove returns false when the item was not selected; only then is it added.
        if (!selected.remove(item)) selected.add(item)
        notifyItemChanged(i)
    }

    fun selectAll() {
        selected.clear()
        selected.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * An empty list is never all selected.
     */
    fun isAllSelected() = data.isNotEmpty() && selected.containsAll(data)

    /**
     * This is the live selection, not a copy, so the caller's changes show here.
     */
    fun getSelectedList(): MutableList<MovieHistoryBean> = selected

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply { setPadding(24, 24, 24, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.text.text = if (editMode) "${if (item in selected) "☑" else "☐"} ${item.title}" else item.title
        // The position is read at tap time and is -1 if the row was unbound meanwhile.
        holder.text.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition, item) }
    }
}
