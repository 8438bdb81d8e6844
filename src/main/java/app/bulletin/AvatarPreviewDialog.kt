package app.bulletin

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import app.common.load
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R

/** A head picture shown large; a tap closes it. */
class AvatarPreviewDialog(ctx: Context, private val url: String?) : TransparentStatusDialog(ctx) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_avatar_preview)
        findViewById<ImageView>(R.id.iv_avatar).apply {
            // A null or failed url still shows the dialog, and tapping the picture closes it.
            load(url)
            setOnClickListener { dismiss() }
        }
    }
}
