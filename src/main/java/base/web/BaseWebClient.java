package base.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.icloser.activity.LoginActivity;
import com.solnevik.webview.WebComponent;

import app.common.UserSession;

/**
 * The app's side of a web page: the page's events and calls arrive here, and the screen's title
 * bar is driven from here. Screens subclass it for their own page calls.
 */
public abstract class BaseWebClient {
    /**
     * The login screen started by goLogin returns with this code; a subclass's onActivityResult
     * can match it.
     */
    public static final int REQUEST_CODE_LOGIN = 10010;

    /**
     * The views are set by subclasses and may be null; the title methods check titleText for that.
     */
    protected WebComponent webComponent;
    protected View rootView;
    protected View closeButton;
    protected View notchLayer;
    protected ViewGroup customLayer;
    protected TextView titleText;
    protected View backButton;
    protected View bannerView;

    public BaseWebClient(WebComponent webComponent) {
        this.webComponent = webComponent;
    }

    public abstract Activity getActivity();

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onProgressChanged(WebView view, int progress) {
    }

    public String getCookie(String url) {
        return "";
    }

    public String getBaseUrl() {
        return "";
    }

    public String filterUrl(String url) {
        // By default the url is kept unchanged.
        return url;
    }

    /** Joins the web view to this client. */
    public void setupWebView(BridgeWebView view) {
        // Joining installs the page-event handlers and the page calls, then calls onWebViewReady.
        view.setClient(this);
    }

    public void onWebViewReady(BridgeWebView view) {
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onPageFinishedUi(WebView view) {
    }

    public void onPageCommitVisible(WebView view, String url) {
    }

    /** A call from the page that the subclass does not handle: nothing to answer. */
    public Object callHandler(BridgeWebView view, String key, JSONObject data, JSONObject request) {
        // BridgeWebView drops this return value, so nothing reaches the page.
        return null;
    }

    public void finishActivity() {
        getActivity().finish();
    }

    public void setTitleText(String title) {
        if (titleText != null) titleText.setText(title);
    }

    public void setTitle(String title) {
        setTitleText(title);
    }

    public void onTitleChanged(String title, boolean urlGuessed) {
        // By default every received title is shown, whatever urlGuessed says.
        setTitle(title);
    }

    public String getCurrentTitle() {
        return titleText == null ? "" : titleText.getText().toString();
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets the web view load the url itself.
        return false;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // False means the result was not for this client.
        return false;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Reports ERROR; an override must report it itself to keep that state change.
        onRequestStateChanged(BridgeState.ERROR);
    }

    public void onRequestStateChanged(BridgeState state) {
    }

    /** Returns true when the error was handled; otherwise the load is cancelled. */
    public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        return false;
    }

    public void onDownloadStart(Context context, String url, String mimetype, String contentDisposition) {
    }

    public void onOpenFile(Context context, String path, boolean asEditText) {
    }

    /** A page needs a signed-in user; there is none without a session token. */
    protected boolean needsLogin() {
        // A null or empty token means no one is signed in.
        return TextUtils.isEmpty(UserSession.AccountStore.INSTANCE.getUserToken());
    }

    protected void goLogin() {
        // The result comes back with REQUEST_CODE_LOGIN to the activity's onActivityResult.
        getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_CODE_LOGIN);
    }
}
