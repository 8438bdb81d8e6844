package kotlinx.android.synthetic.main.item_dialog_notice.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solnevik.icloser.R

/**
 * Each read walks the receiver's subtree again. Nothing is cached between reads.
 */
val View.iv_image: ImageView get() = findViewById(R.id.iv_image)
val View.iv_new_icon: ImageView get() = findViewById(R.id.iv_new_icon)
val View.iv_corner_icon: ImageView get() = findViewById(R.id.iv_corner_icon)
val View.tv_time: TextView get() = findViewById(R.id.tv_time)
