package app.ui.dialog.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** One row of a CommonAdapter. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
