package lib.common.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.loadImage
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.DiaryListItemContentBean

/** A diary entry's pictures in a grid, each with its delete button. */
class PicAdapter(private val images: ArrayList<DiaryListItemContentBean.ImageBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * With no listener set, taps on a picture or its delete button do nothing.
     */
    private var listener: OnPicActionListener? = null

    fun setOnItemActionListener(listener: OnPicActionListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pic, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val picture = holder.itemView.findViewById<ImageView>(R.id.iv_pic)
        picture.loadImage(images[position].url)
        // bindingAdapterPosition is read at tap time, so it reports the current index. During a
        // pending change it can be NO_POSITION (-1).
        picture.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition, it) }
        // Both click listeners are set again on every bind, replacing those from the holder's
        // earlier item.
        holder.itemView.findViewById<View>(R.id.iv_pic_delete).setOnClickListener { listener?.onItemDelete(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = images.size

    interface OnPicActionListener {
        fun onItemClick(index: Int, view: View)

        fun onItemDelete(index: Int)
    }
}
