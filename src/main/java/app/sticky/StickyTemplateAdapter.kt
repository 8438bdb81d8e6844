/*
 * Binds sticky-note template items to rows. Each row loads the item's img with Glide into its
 * template view and shows the select marker only when the item's isSelect is true.
 */
package app.sticky

import android.view.View
import android.widget.ImageView

import com.solnevik.icloser.R
import com.solnevik.icloser.bean.StickyTemplateInfo

import app.ui.dialog.adapter.BaseAdapter2
import app.ui.dialog.adapter.BaseViewHolder
import com.bumptech.glide.Glide

class StickyTemplateAdapter: BaseAdapter2<StickyTemplateInfo>() {
    override fun convert(vh: BaseViewHolder, data: StickyTemplateInfo) {
        val itemView = vh.itemView
        Glide.with(itemView).load(data.img).into(itemView.findViewById<ImageView>(R.id.sticky_note_template))
        // Both branches set visibility, so the marker follows only the current item's isSelect;
        // GONE also frees the marker's layout space.
        if (data.isSelect) itemView.findViewById<ImageView>(R.id.sticky_note_select).visibility = View.VISIBLE else itemView.findViewById<ImageView>(R.id.sticky_note_select).visibility = View.GONE
    }


    override fun getLayoutId(viewType: Int): Int = R.layout.item_sticky_note_template

}
