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
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.bean.SHARE_MEDIA

object ShareHelper {

    /** Shares a page link with its title and words through Android's share sheet; the match code goes with the link. */
    fun shareWebUrl(activity: Activity, url: String?, shareTitle: String, desc: String, matchCode: String) {
        // appendQueryParameter encodes the code. A null url leaves only "?code=…" as the link.
        val link = Uri.parse(url ?: "").buildUpon().appendQueryParameter("code", matchCode).build().toString()
        // The share text is title, words and link on three lines.
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$shareTitle\n$desc\n$link"), null))
    }

    /** Shares a text: to WeChat through its SDK (when installed), to QQ through Android's share sheet. */
    fun share(context: Context, text: String, media: SHARE_MEDIA) {
        if (media == SHARE_MEDIA.WEIXIN) {
            // The app id is null here.
            val api = WXAPIFactory.createWXAPI(context, null)
            // Without WeChat, a toast shows and nothing is sent.
            if (!api.isWXAppInstalled) return ToastUtil.show("请先安装微信")
            api.sendReq(SendMessageToWX.Req().apply {
                message = WXMediaMessage(WXTextObject(text)).apply { description = text }
                // The text goes to a single WeChat chat.
                scene = SendMessageToWX.Req.WXSceneSession
            })
        } else {
            // NEW_TASK because context may not be an Activity.
            context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** The share panel for a picture: its preview, and a button that runs event (e.g. save to album). */
    fun showShare(context: Context, shareBitmap: Bitmap, fromMain: Boolean = false, event: () -> Unit = {},
                  isMainPage: Boolean = false, cachePreviewBitmap: Bitmap? = null) {
        Dialog(context, R.style.DialogTheme2).apply {
            setContentView(R.layout.dialog_share_picture)
            // The cached preview is shown instead of the shared picture when one is given.
            findViewById<ImageView>(R.id.iv_share_preview).setImageBitmap(cachePreviewBitmap ?: shareBitmap)
            findViewById<TextView>(R.id.tv_save).setOnClickListener {
                // event runs before the panel closes.
                event()
                dismiss()
            }
            show()
        }
    }
}
