package base.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A WebView joined to the app: page events go to its BaseWebClient, and the page calls the app
 * through the "closer" object: closer.callHandler(key, json).
 */
public class BridgeWebView extends WebView {
    /**
     * Pages reach the app as window.closer, so renaming this breaks every page that calls it.
     */
    public static final String BRIDGE_NAME = "closer";
    private final JsBridge jsBridge = new JsBridge();
    /**
     * JavaScript interface calls arrive on a background thread, so they are posted to the main
     * thread through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseWebClient client;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    /**
     * Package-private: reached through BaseWebClient.setupWebView. Calling it again replaces the
     * client and every handler.
     */
    void setClient(final BaseWebClient client) {
        this.client = client;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // For both page start and page finish, the state change is reported before the
                // client's own hook runs.
                client.onRequestStateChanged(BridgeState.STARTED);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onRequestStateChanged(BridgeState.FINISHED);
                client.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                client.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Unless the client returns true, the load is cancelled.
                if (!client.onReceivedSslError(view, handler, error)) handler.cancel();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                client.onPageCommitVisible(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                client.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every title from the page is passed with urlGuessed false.
                client.onTitleChanged(title, false);
            }
        });
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                client.onDownloadStart(getContext(), url, mimetype, contentDisposition));
        // Added before onWebViewReady, so the client sees a fully set-up view. The interface takes
        // effect from the next page load.
        addJavascriptInterface(new PageCalls(), BRIDGE_NAME);
        client.onWebViewReady(this);
    }

    /** What the page calls; each call is handed to the client on the main thread. */
    public class PageCalls {
        @JavascriptInterface
        public void callHandler(final String key, final String json) {
            // Null or empty JSON gives an empty object; any other text is parsed here, on the
            // calling thread, before anything is posted.
            final JSONObject data = json == null || json.isEmpty() ? new JSONObject() : JSON.parseObject(json);
            // The request object is always empty, and the client's return value is dropped.
            mainHandler.post(() -> client.callHandler(BridgeWebView.this, key, data, new JSONObject()));
        }
    }

    /** Runs scripts in the page. */
    public class JsBridge {
        public void callJs(final String script, final JsCallback<String> callback) {
            // evaluateJavascript must run on the main thread; with a null callback the result is
            // ignored.
            mainHandler.post(() -> evaluateJavascript(script, callback == null ? null : callback::onReceiveValue));
        }
    }
}
