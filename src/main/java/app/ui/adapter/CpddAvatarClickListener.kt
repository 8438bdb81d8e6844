/*
 * Opens a preview dialog of a row's high-resolution avatar when it is tapped, and does nothing
 * when avatar_hd is null or empty.
 */
package app.ui.adapter

import android.view.View

import com.solnevik.icloser.bean.CpddListBean

import app.bulletin.AvatarPreviewDialog
import app.ui.dialog.adapter.BaseViewHolder

class CpddAvatarClickListener(
    private val itemView: View,
    private val adapter: CpddListAdapter,
    private val bean: CpddListBean,
    private val holder: BaseViewHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (bean.avatar_hd.isNullOrEmpty()) return
        AvatarPreviewDialog(itemView.context, bean.avatar_hd).show()
    }
}
