package kotlinx.android.synthetic.main.dialog_activity_home

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solnevik.icloser.R

val Dialog.iv_img: ImageView get() = findViewById(R.id.iv_img)
val Dialog.tv_join: TextView get() = findViewById(R.id.tv_join)
/**
 * Dialog.findViewById finds views only once the dialog's content is set.
 */
val Dialog.layout_root: View get() = findViewById(R.id.layout_root)
