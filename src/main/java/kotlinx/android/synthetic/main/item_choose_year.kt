package kotlinx.android.synthetic.main.item_choose_year.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solnevik.icloser.R

/**
 * Searched under the receiver view, so call it on the item's root.
 */
val View.tv_year: TextView get() = findViewById(R.id.tv_year)
val View.iv_select: ImageView get() = findViewById(R.id.iv_select)
