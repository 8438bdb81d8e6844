package ad.mix;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import ad.web.BridgeWebView;
import ad.web.InjectedAdLayout;
import ad.web.api.base.JsApiBase;

/**
 * JS bridge for ads injected into a web page. Ads are kept in injectedAds in arrival order, and an
 * ad's list position is the index the page sends back in field "0".
 */
public class InjectedAdBridge extends JsApiBase {

    private static final String ACTION_REQUEST_AD = "requestInjectedAd";
    /**
     * 广告点击 需要先调用曝光（由于需要根据item的TAG来定位广告位）
     */
    private static final String ACTION_CLICK_AD = "clickinjectedadat";
    /**
     * 广告曝光
     */
    private static final String ACTION_REPORT_IMPRESSION = "reportinjectedadim";
    /**
     * 请求奖励
     */
    private static final String ACTION_REQUEST_REWARD = "requestReward";

    /**
     * Created once, on the first render that reaches the page. Until then clickAd and
     * reportImpression return at once.
     */
    private InjectedAdLayout bannerLayout;

    private final List<NativeAdData> injectedAds = new LinkedList<>();

    public InjectedAdBridge() {
        registerAction(ACTION_REQUEST_AD);
        registerAction(ACTION_CLICK_AD);
        registerAction(ACTION_REPORT_IMPRESSION);
        registerAction(ACTION_REQUEST_REWARD);
    }

    /**
     * The layout is added to the root view only when the root is a ViewGroup. Otherwise it is
     * still kept and used for tag lookups.
     */
    private void ensureContainer(BridgeWebView webView) {
        if (bannerLayout == null) {
            bannerLayout = new InjectedAdLayout(webView.getContext());

            View rootView = webView.getRootView();
            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).addView(bannerLayout);
            }

        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. Returns null for a context with no
     * Activity underneath, or for a null input.
     */
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * From KitKat on the URL is returned unchanged. Below that, each query value is URL-encoded,
     * so the query a=b c&d becomes a=b+c&d=. Any failure returns the input, and that includes a
     * URL with no query, since the null query makes replace throw.
     */
    private static String encodeUrl(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return url;
        }
        try {
            URL parm = new URL(url);
            String query = parm.getQuery();
            StringBuilder sb = new StringBuilder(url.replace(query, ""));

            boolean firstQuery = true;
            for (String param : query.split("&")) {
                if (!firstQuery) {
                    sb.append("&");
                }

                int index = param.indexOf("=");

                if (index < 0) {
                    // a parameter may have no equal sign or value
                    sb.append(param);
                    sb.append("=");
                } else {
                    sb.append(param.substring(0, index));
                    sb.append("=");
                    sb.append(URLEncoder.encode(param.substring(index + 1), "utf-8"));
                }

                firstQuery = false;
            }

            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * The impression is reported first while exposed is false, which creates the item view tagged
     * with the index before findViewWithTag looks for it. An index outside the list throws.
     */
    private void clickAd(BridgeWebView activity, JSONObject v) {
        if (injectedAds.isEmpty() || bannerLayout == null) {
            return;
        }
        synchronized (injectedAds) {
            int index = v.getIntValue("0");

            NativeAdData data = injectedAds.get(index);

            if (data == null) {
                return;
            }

            if (!data.exposed) {
                reportImpression(activity, v);
            }

            View wrappedAdView = bannerLayout.findViewWithTag(index);
            if (wrappedAdView != null) {
                wrappedAdView.performClick();
            }

        }

    }

    /**
     * Looks up the item view by its index tag and creates and tags one when it is missing. The ad
     * is then bound to whatever wrapView returns, which reports an exposure through bindClickView.
     */
    private void reportImpression(BridgeWebView activity, JSONObject v) {
        if (injectedAds.isEmpty() || bannerLayout == null) {
            return;
        }

        int index = v.getIntValue("0");
        synchronized (injectedAds) {
            NativeAdData data = injectedAds.get(index);
            if (data == null) {
                return;
            }

            View containerView = bannerLayout.findViewWithTag(index);
            if (containerView == null) {
                containerView = bannerLayout.createItemView(index);
                containerView.setTag(index);
            }

            View wrapView = data.wrapView(containerView);

            data.bindView(wrapView);
        }

    }

    /**
     * Arguments arrive under the positional keys "0" to "5", and "4" is not read. An empty channel
     * defaults to GDT. The web view's context is cast straight to Activity, so any other context
     * throws here.
     */
    private void requestAd(final BridgeWebView activity, JSONObject v) {
        String posId = v.getString("0");
        String type = v.getString("1");
        int count = v.getIntValue("2");
        final String callbackName = v.getString("3");
        String channel = v.getString("5");
        if (TextUtils.isEmpty(channel)) {
            channel = "GDT";
        }

        AdManager.getInstance().loadNativeAds((Activity) activity.getContext(), channel, posId, type, count, new AdLoadListener() {
            @Override
            public void onSuccess(String from, List<NativeAdData> modules) {
                InjectedAdBridge.this.renderAds(activity, callbackName, modules);
            }

            @Override
            public void onFail(String from, int nodeCount, Exception e) {
                InjectedAdBridge.this.renderAds(activity, callbackName, null);
            }
        }, null);
    }

    /**
     * Unlike requestAd, the keys are named. The appId value goes into posId, and the posId value
     * goes into type.
     */
    private void requestReward(final BridgeWebView v, JSONObject apes) {
        String platform = apes.getString("platform");
        String posId = apes.getString("appId");
        String type = apes.getString("posId");
        final String callback = apes.getString("callback");

        Activity activity = getActivity(v.getContext());

        if (activity != null) {
            AdManager.getInstance().loadRewardAd(activity, platform, posId, type, apes, new RewardCallback() {
                @Override
                public void onResult(boolean complete, boolean reward, JSONObject extra) {
                    // The callback name is inserted into the script as is. For example, a callback
                    // named done gives done(true,false).
                    v.getJsBridge().evaluate(String.format("%s(%s,%s)", callback, complete, reward), null);
                }
            });
        } else {
            // Without an Activity the callback still runs, with false,false.
            v.getJsBridge().evaluate(String.format("%s(%s,%s)", callback, false, false), null);
        }

    }

    /**
     * A null list means the load failed, and the callback is called with no arguments. Each ad's
     * index is the list size before it is added, so indices keep growing across requests: a batch
     * of two after three earlier ads gets 3 and 4.
     */
    private void renderAds(BridgeWebView activity, String callback, List<NativeAdData> modules) {

        if (modules == null) {
            activity.getJsBridge().evaluate(String.format("%s()", callback), null);
            return;
        }

        JSONArray dataAdapter = new JSONArray();
        synchronized (injectedAds) {
            for (NativeAdData m : modules) {
                JSONObject adapterObject = new JSONObject();
                adapterObject.put("title", m.getTitle());
                adapterObject.put("desc", m.getDescription());
                String icon = m.getIconUrl();

                adapterObject.put("icon", encodeUrl(icon));
                adapterObject.put("img", encodeUrl(m.getImageUrl()));
                adapterObject.put("index", injectedAds.size());
                injectedAds.add(m);

                dataAdapter.add(adapterObject);

            }
        }

        try {
            activity.getJsBridge().evaluate(String.format("%s(%s)", callback, dataAdapter.toJSONString()), null);
            // The container is created only after the page has received the data. If either step
            // throws, the callback is called again with no arguments.
            ensureContainer(activity);
        } catch (Throwable e) {
            activity.getJsBridge().evaluate(String.format("%s()", callback), null);
        }

    }

    @Override
    public Object handleAction(BridgeWebView v, String method, JSONObject apes, JSONObject cfg) {
        if ("requestInjectedAd".equalsIgnoreCase(method)) {
            requestAd(v, apes);
        } else if (ACTION_CLICK_AD.equalsIgnoreCase(method)) {
            clickAd(v, apes);
        } else if (ACTION_REPORT_IMPRESSION.equalsIgnoreCase(method)) {
            reportImpression(v, apes);
        } else if (ACTION_REQUEST_REWARD.equalsIgnoreCase(method)) {
            requestReward(v, apes);
        }
        return null;
    }

}
