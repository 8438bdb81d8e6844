package app.web.handler

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import com.solnevik.icloser.R

/** A web page shown in a dialog over the current screen. */
class ChatDialogLauncher private constructor(private val context: Context) {
    private var url = ""
    private var cancelable = true

    fun loadUrl(url: String?, title: String? = "", navigationEnabled: Boolean = false, titleHidden: Boolean = false): ChatDialogLauncher {
        // A null url becomes empty text.
        this.url = url ?: ""
        return this
    }

    fun open(url: String, title: String, navigationEnabled: Boolean, titleHidden: Boolean, tag: String, closeable: Boolean): ChatDialogLauncher =
        loadUrl(url, title, navigationEnabled, titleHidden)

    fun setCancelable(cancelable: Boolean): ChatDialogLauncher {
        this.cancelable = cancelable
        return this
    }

    fun show(): Dialog {
        val webView = WebView(context)
        // Pages in the dialog may run JavaScript.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)
        return Dialog(context, R.style.DialogTheme2).apply {
            setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // With cancelable false, neither back nor a tap outside closes the dialog.
            setCancelable(cancelable)
            show()
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = ChatDialogLauncher(context)
    }
}
