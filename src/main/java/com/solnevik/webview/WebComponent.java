package com.solnevik.webview;

import android.webkit.ValueCallback;

import base.web.BridgeWebView;
import base.web.JsCallback;

/** One web page of a screen: loads it and runs scripts in it. */
public class WebComponent {
    /** Asks the page whether it handled "back" itself: "1" when it did. */
    public static final String BACK_CHECK = "(window.onAppBack && window.onAppBack()) ? '1' : '0'";

    private final BridgeWebView webView;

    public WebComponent(BridgeWebView webView) {
        this.webView = webView;
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void refreshPage() {
        webView.reload();
    }

    /** Runs a script; callback is a JsCallback for its result, or null. */
    @SuppressWarnings("unchecked")
    public void callJs(String script, Object callback) {
        // Any callback that is not a JsCallback is dropped and passed as null.
        webView.getJsBridge().callJs(script, callback instanceof JsCallback ? (JsCallback<String>) callback : null);
    }

    public void evaluate(JsCallback<String> callback) {
        // evaluateJavascript returns a JSON string, so the quotes are stripped and "1" arrives as
        // 1.
        webView.evaluateJavascript(BACK_CHECK, (ValueCallback<String>) value ->
                callback.onReceiveValue(value == null ? null : value.replace("\"", "")));
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void setTabEnabled(boolean enabled) {
        // This only switches the page's support for multiple windows.
        webView.getSettings().setSupportMultipleWindows(enabled);
    }
}
