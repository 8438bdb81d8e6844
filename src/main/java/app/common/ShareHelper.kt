package app.common

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import com.solnevik.icloser.R

object ShareHelper {

    /** Shares a page link with its title and words through Android's share sheet; the match code goes with the link. */
    fun shareWebUrl(activity: Activity, url: String?, shareTitle: String, desc: String, matchCode: String) {
        val link = Uri.parse(url ?: "").buildUpon().appendQueryParameter("code", matchCode).build().toString()
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$shareTitle\n$desc\n$link"), null))
    }

    /** The share panel for a picture: its preview, and a button that runs event (e.g. save to album). */
    fun showShare(context: Context, shareBitmap: Bitmap, fromMain: Boolean = false, event: () -> Unit = {},
                  isMainPage: Boolean = false, cachePreviewBitmap: Bitmap? = null) {
        Dialog(context, R.style.DialogTheme2).apply {
            setContentView(R.layout.dialog_share_picture)
            findViewById<ImageView>(R.id.iv_share_preview).setImageBitmap(cachePreviewBitmap ?: shareBitmap)
            findViewById<TextView>(R.id.tv_save).setOnClickListener {
                event()
                dismiss()
            }
            show()
        }
    }
}
