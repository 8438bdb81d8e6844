package app.ui.dialog.adapter

/** A tap on an item of a CommonAdapter, with the item and its index. */
fun interface OnItemClickListener<T> {
    /**
     * t is the item at position when tapped; it can be null.
     */
    fun onItemClick(t: T?, position: Int)
}
