package app.shared.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.MovieSearchHistoryBean
import com.solnevik.icloser.view.flow.FlowListView

/** The searched words; in edit mode a tap deletes the word. */
class SearchHistoryAdapter : FlowListView.Adapter() {

    interface Listener {
        fun onDelClick(item: MovieSearchHistoryBean, position: Int)
        fun onHistoryClick(item: MovieSearchHistoryBean, position: Int)
    }

    private var data: MutableList<MovieSearchHistoryBean>? = null
    private var listener: Listener? = null
    private var editMode = false

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setData(list: MutableList<MovieSearchHistoryBean>?) {
        data = list
        notifyDataChanged()
    }

    fun toggleEditMode() {
        // Both the text and the click depend on editMode, so views are asked to be remade after
        // every toggle.
        editMode = !editMode
        notifyDataChanged()
    }

    fun isEditMode() = editMode

    override fun getCount() = data?.size ?: 0

    override fun getView(parent: ViewGroup, position: Int): View {
        val item = data!![position]
        return TextView(parent.context).apply {
            // In edit mode each word carries a trailing × to show that a tap deletes it.
            text = if (editMode) "${item.searchContent} ×" else item.searchContent
            setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            setPadding(24, 8, 24, 8)
            // editMode is read when tapped rather than when built, so a view not yet remade still
            // acts in the current mode.
            setOnClickListener { if (editMode) listener?.onDelClick(item, position) else listener?.onHistoryClick(item, position) }
        }
    }
}
