package app.ui.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import app.common.loadImage
import com.solnevik.icloser.R

/** A diary entry's pictures, three a row; without any, one empty cell. A tap tells which cell, and whether it was the empty one. */
class ImageGridView(context: Context, attrs: AttributeSet?) : GridLayout(context, attrs) {
    private var listener: OnItemClickListener? = null

    init {
        // Three cells a row; further images wrap onto new rows.
        columnCount = 3
    }

    fun setImages(urls: List<String?>) {
        // Old cells go before new ones are added, so repeated calls don't pile up.
        removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.diary_grid_cell)
        (urls.ifEmpty { listOf(null) }).forEachIndexed { index, url ->
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // A null url, including the single one given for an empty list, shows the
                // add-picture cell.
                if (url == null) setImageResource(R.drawable.diary_add_picture) else loadImage(url)
                // empty is true for any null url, including a null inside a non-empty list.
                setOnClickListener { listener?.onItemClick(index, it, url == null) }
            }, LayoutParams().apply { width = size; height = size; setMargins(4, 4, 4, 4) })
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, view: View, empty: Boolean)
    }
}
