package kotlinx.android.synthetic.main.dialog_make_cp

import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import com.solnevik.icloser.R

/**
 * Declared on every Dialog, but they resolve only when its content holds these ids.
 */
val Dialog.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Dialog.tv_confirm: TextView get() = findViewById(R.id.tv_confirm)
val Dialog.iv_head: ImageView get() = findViewById(R.id.iv_head)
val Dialog.tv_name: TextView get() = findViewById(R.id.tv_name)
val Dialog.iv_sex: ImageView get() = findViewById(R.id.iv_sex)
val Dialog.tv_age: TextView get() = findViewById(R.id.tv_age)
