package app.main.core.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.loadImage
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.ImageRes
import java.io.File

/** The gallery's pictures in a grid; a chosen one shows as selected. */
class ImageSelectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val images = ArrayList<ImageRes>()
    private var listener: OnItemClickListener? = null
    /**
     * toggleSelection recounts this from the isSelected flags, while updateSelectedCount sets it
     * exactly as given.
     */
    private var selectedCount = 0

    fun addOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun addData(list: List<ImageRes>) {
        images.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * This is the backing list itself, not a copy, so later addData calls show through it.
     */
    fun getImageList(): List<ImageRes> = images

    fun getSelectedCount(): Int = selectedCount

    fun updateSelectedCount(count: Int) {
        selectedCount = count
    }

    fun toggleSelection(position: Int) {
        images[position].isSelected = !images[position].isSelected
        // Recounted from every flag rather than stepped by one, so it matches the list after any
        // toggle.
        selectedCount = images.count { it.isSelected }
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image_select, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val image = images[position]
        holder.itemView.findViewById<ImageView>(R.id.iv_image).loadImage(File(image.path))
        holder.itemView.isSelected = image.isSelected
        // bindingAdapterPosition is read at tap time, so it stays current after rows move; it is
        // -1 once the holder is unbound.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition, image, holder) }
    }

    override fun getItemCount(): Int = images.size

    interface OnItemClickListener {
        fun onItemClick(position: Int, imageRes: ImageRes, holder: RecyclerView.ViewHolder)
    }
}
