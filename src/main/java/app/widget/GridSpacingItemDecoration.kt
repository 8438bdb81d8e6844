package app.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps in a grid of spanCount columns: between columns and between rows, and with includeEdge
 * edgeSpacing around the grid's sides, top and bottom.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int,
    private val edgeSpacing: Int = 0,
    private val includeEdge: Boolean = false,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        val edge = if (includeEdge) edgeSpacing else 0
        // every column gives up the same width for the side edges and the gaps between columns
        val step = horizontalSpacing - 2 * edge
        // Example: 3 columns, spacing 12, edge 0, so step is 12. Column 0 gets left 0 and right 8,
        // column 1 gets 4 and 4, column 2 gets 8 and 0. Each gap sums to 12.
        outRect.left = edge + column * step / spanCount
        outRect.right = horizontalSpacing - edge - (column + 1) * step / spanCount
        // The first row gets the edge on top; later rows get the row gap.
        outRect.top = if (position >= spanCount) verticalSpacing else edge
        // Only the last row gets a bottom, and it is the edge (0 without includeEdge).
        if (position / spanCount == (state.itemCount - 1) / spanCount) outRect.bottom = edge
    }
}
