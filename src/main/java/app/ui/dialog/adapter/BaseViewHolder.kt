package app.ui.dialog.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** One row of a CommonAdapter. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val context: Context get() = itemView.context

    /** The row's index in its adapter's list. */
    fun position(): Int = bindingAdapterPosition
}
