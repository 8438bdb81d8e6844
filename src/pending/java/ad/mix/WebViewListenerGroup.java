package ad.mix;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Listeners are gathered once at construction, so modules added later are not seen. The set keeps
 * one copy of each listener, in no fixed order.
 */
public class WebViewListenerGroup {

    private HashSet<WebViewListener> listeners = new HashSet<>();

    public WebViewListenerGroup() {
        collectListeners();
    }

    private void collectListeners() {
        Collection<AdSource> adModules = AdManager.getModules();
        if (adModules != null && !adModules.isEmpty()) {
            Iterator<AdSource> iterator = adModules.iterator();

            while (iterator.hasNext()) {
                AdSource module = iterator.next();
                WebViewListener listener = module.getWebViewListener();
                if (listener != null) {
                    this.listeners.add(listener);
                }
            }

        }
    }

    /**
     * Only this callback swallows listener exceptions, and one throwing listener skips the rest.
     */
    public void onPageFinished(WebView webView) {
        try {
            Iterator iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                WebViewListener listener = (WebViewListener) iterator.next();
                if (listener != null) {
                    listener.onPageFinished(webView);
                }
            }
        } catch (Throwable ignored) {
        }

    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            WebViewListener listener = (WebViewListener) iterator.next();
            if (listener != null) {
                listener.onPageStarted(webView, url, favicon);
            }
        }

    }

    /**
     * Stops at the first listener that returns true, so later listeners are not asked. With no
     * fixed order, which one wins can vary.
     */
    public boolean shouldOverrideUrl(WebView webView, String url) {
        Iterator iterator = this.listeners.iterator();

        WebViewListener listener;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            listener = (WebViewListener) iterator.next();
        } while (listener == null || !listener.shouldOverrideUrl(webView, url));

        return true;
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            WebViewListener listener = (WebViewListener) iterator.next();
            if (listener != null) {
                listener.onReceivedError(webView, errorCode, description, failingUrl);
            }
        }

    }

}
