package app.shared.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.MovieSearchHistoryBean
import com.solnevik.icloser.view.flow.FlowListView

/** The recommended movies of the app's settings. */
class RecommendAdapter : FlowListView.Adapter() {

    interface OnItemClickListener {
        fun onItemClick(i: Int, item: MovieSearchHistoryBean)
    }

    private var data: List<MovieSearchHistoryBean>? = null
    private var listener: OnItemClickListener? = null

    fun setData(list: List<MovieSearchHistoryBean>?) {
        data = list
        notifyDataChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getCount() = data?.size ?: 0

    override fun getView(parent: ViewGroup, position: Int): View {
        // Only called for positions below getCount, which is zero while data is null, so data is
        // set whenever this runs.
        val item = data!![position]
        return TextView(parent.context).apply {
            text = item.searchContent
            setBackgroundResource(R.drawable.shape_63b2ff_rd15)
            setPadding(24, 8, 24, 8)
            // The click reports the position and item this view was built with, not whatever sits
            // there later.
            setOnClickListener { listener?.onItemClick(position, item) }
        }
    }
}
