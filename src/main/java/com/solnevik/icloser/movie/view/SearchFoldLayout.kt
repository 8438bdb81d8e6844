package com.solnevik.icloser.movie.view

import android.content.Context
import android.util.AttributeSet
import com.solnevik.icloser.view.flow.FlowListView

/** The searched words, folded to a few lines until unfolded. */
class SearchFoldLayout(context: Context, attrs: AttributeSet?) : FlowListView(context, attrs) {

    fun setFoldLines(lines: Int) {
        maxLines = lines
        requestLayout()
    }

    /**
     * Int.MAX_VALUE lifts the line limit. Calling setFoldLines again folds the list.
     */
    fun unfold() = setFoldLines(Int.MAX_VALUE)
}
