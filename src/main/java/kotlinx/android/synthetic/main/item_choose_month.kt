package kotlinx.android.synthetic.main.item_choose_month.view

import android.view.View
import android.widget.TextView
import com.solnevik.icloser.R

/**
 * Searches the receiver's subtree, so call it on the inflated item view.
 */
val View.tv_item: TextView get() = findViewById(R.id.tv_item)
