/*
 * Runs a web video search inside a WebView and hands the first video address it finds to
 * PlaybackState for DLNA playback. A search fills the typed word into a URL template and loads it.
 * While the page loads and after it finishes, loadJs injects the js script, which reports the
 * first video src through a confirm dialog. The chrome client catches that dialog, builds a
 * DlnaMediaModel, sets isGetUrl and closes the activity. isError and isGetUrl are shared by the
 * callbacks: isError decides whether the error view stays shown, and isGetUrl stops further
 * injections and reports.
 */
package com.solnevik.icloser.movie

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.dlna.center.DlnaMediaModel

import app.dlna.playback.PlaybackState
import app.log.Logger
import app.common.EventTracker
import app.common.ToastUtil
import app.common.ViewUtils
import kotlinx.android.synthetic.main.activity_movie_search_new.*

open class MovieSearchNewActivity:BaseActivity() {
    // Set only by a main-frame load error and cleared in onPageStarted, so onPageFinished keeps
    // the error view visible for a failed load.
    var isError = false
    // Once true, loadJs does nothing and later "_ret_" confirms fall through to the default
    // handling.
    var isGetUrl  = false

    // Search URL template in which each "[WORD]" is replaced by the query; initView sets it from
    // config or the fallback.
    var searchUrl: String? = null

    // Created with the activity, so posted work runs on the thread where WebView calls are
    // allowed.
    var handler = Handler()
    override fun initData() {
        EventTracker.onEvent("Movie.Search.IM");
    }

    override val getLayoutResId: Int
        get() = R.layout.activity_movie_search_new

    override fun initView() {
        // The configured value wins; the fallback is used only when it is null or empty.
        searchUrl = CloserApp.getConfig("movieSearch");
        if (searchUrl.isNullOrEmpty()) {
            searchUrl = "https://m.baidu.com/sf/vsearch?pd=video&atn=index&word=[WORD]&tn=vsearch";
        }

        initSetting()
        webview.setBackgroundColor(0)

        webview.setWebViewClient(object : WebViewClient() {

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                hideLoading()
                // errors from the injected script itself, or from a picture, ad or script inside
                // the page, are not page errors
                if(request?.isForMainFrame == false || view?.url == "javascript:" + js) {
                    return
                }
                isError = true
                ViewUtils.visible(view_error)
            }

            override fun shouldInterceptRequest(view2: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                Logger.log(getTag() , "shouldInterceptRequest url===${request?.url}")
                // shouldInterceptRequest runs off the UI thread, so the injection is posted. Each
                // subresource request queues one more injection, which also catches video elements
                // added late.
                handler.post(object : Runnable{
                    override fun run() {
                        loadJs()
                    }

                });
                // Returning the default result lets the WebView load the request itself.
                return super.shouldInterceptRequest(view2, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Logger.log(getTag(), "shouldOverrideUrlLoading url===${request?.url}")
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Logger.log(getTag(), "onPageFinished url===${url}")
                if (!isError) {
                    ViewUtils.gone(view_error)
                }
                // Injects once more after the load, in case no later request queued an injection.
                loadJs()
                hideLoading()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Resets the error state for each new navigation.
                isError = false
                ViewUtils.gone(view_error)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }
        }
        )
        webview.setWebChromeClient(object : WebChromeClient(){

            // the injected script reports the video source through confirm("_ret_" + src)
            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // The message must not be null here. The "_ret_" prefix is 5 characters, so
                // "_ret_abc" gives "abc".
                if(message!!.startsWith("_ret_") && !isGetUrl) {
                    val videoUrl = message.substring(5)

                    var dlnaMediaModel = DlnaMediaModel()
                    dlnaMediaModel.url = videoUrl;
                    // Uses whatever title the page has when the confirm arrives.
                    dlnaMediaModel.title = webview.title

                    PlaybackState.instance.setMediaInfo(dlnaMediaModel)
                    isGetUrl = true;
                    // Answering the dialog and returning true means the WebView shows no dialog.
                    result!!.confirm()
                    finish()
                    return true
                }
                return super.onJsConfirm(view, url, message, result)
            }

        })

        tv_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A blank or space-only entry shows a toast and loads nothing.
                val word = edit_search.text.toString().trim()
                if (word.isEmpty()) {
                    ToastUtil.show("\u8bf7\u8f93\u5165\u641c\u7d22\u5185\u5bb9")
                    return
                }
                showLoading()
                // Each "[WORD]" is replaced with the trimmed text exactly as typed.
                webview.loadUrl(searchUrl?.replace("[WORD]", word))
            }
        });

        actionbar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        error_view_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Retrying repeats the search with the current input, including the empty-input
                // check.
                tv_search.performClick()
            }
        });
    }

    // initView calls this before any page loads. JavaScript must be on for the injected script to
    // run.
    fun initSetting() {
        webview.setVerticalScrollBarEnabled(false)
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        }
        var webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.setNeedInitialFocus(false)
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true

        // A single private app directory serves as both the database path and the geolocation
        // database path.
        val path = getDir("web-cache", Context.MODE_PRIVATE).absolutePath

        // Exceptions are ignored so the remaining settings are still applied.
        try {
            webSettings.domStorageEnabled = true
            webSettings.databaseEnabled = true
            webSettings.databasePath = path
        } catch (e: Exception) {
        }

        try {
            webSettings.setGeolocationEnabled(true)
            webSettings.setGeolocationDatabasePath(path)
        } catch (e: Exception) {
        }

        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.loadWithOverviewMode = true
        webSettings.builtInZoomControls = false
        // Fixed at 100 so page text does not follow the system font scale.
        webSettings.textZoom = 100
        webSettings.setSupportZoom(false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a tap.
            webSettings.mediaPlaybackRequiresUserGesture = false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.allowFileAccessFromFileURLs = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.allowUniversalAccessFromFileURLs = false
        }
    }

    // Walks the video elements in order and takes the first one with a non-empty src. After 200 ms
    // it calls confirm with "_ret_" plus that src. The break stops the loop, so a page reports at
    // most one address per injection.
    val js =
        "(function () {\n" +
                "\tvar vids = document.getElementsByTagName('video') ;\n" +
                "\tfor( var i = 0; i < vids.length; i++ ){ \n" +
                "\t\tvar video =  vids.item(i).src;\n" +
                "\t\tif(video){\n" +
                "\t\t\tsetTimeout(function(){\n" +
                "\t\t\t\tconfirm(\"_ret_\"+video);\n" +
                "\t\t\t},200);\n" +
                "\t\t\tbreak;\n" +
                "\t\t}\n" +
                "\t}\n" +
                "})()"

    // Runs the script in the current page through a javascript: URL, unless an address was already
    // taken.
    private fun loadJs() {
        if (isGetUrl) {
            return
        }
        webview!!.loadUrl("javascript:$js")
    }

    // Steps back through the WebView history first and leaves the activity only when there is
    // none.
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
            return
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroyed after super.onDestroy, once the activity has finished using the view.
        webview!!.destroy()
    }
}
