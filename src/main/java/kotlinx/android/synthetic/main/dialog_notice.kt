package kotlinx.android.synthetic.main.dialog_notice

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.icloser.R

val Dialog.iv_placeholder: ImageView get() = findViewById(R.id.iv_placeholder)
val Dialog.rv_notice: RecyclerView get() = findViewById(R.id.rv_notice)
/**
 * layout_root is also declared for Dialog in another package. One file can import only one of the
 * two.
 */
val Dialog.layout_root: View get() = findViewById(R.id.layout_root)
val Dialog.iv_close: ImageView get() = findViewById(R.id.iv_close)
