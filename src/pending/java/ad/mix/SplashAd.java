/*
 * Runs one splash-ad load and display. loadAd reads the JSON config parsed in the constructor,
 * applies any time-window patch, picks a slot by a weighted random draw and hands it to requestAd.
 * requestAd starts a timeout countdown and then takes one of two routes: it passes a webview-style
 * slot to AdManager, or it uses subscribeAds to request the slot and its attached bidders in
 * parallel as merged Rx streams and keep the first non-null result. The winning ad goes through
 * showAd, which renders video, web page and view ads itself or passes the data to the
 * SplashListener; while not resumed, the ad is parked and resume shows it later. Some failures
 * retry another weighted slot through postFallback, then a cached ad, and only then report
 * ERROR_EXCEPTION; the countdown always runs on the main looper and dismisses through timeoutTask
 * when it expires.
 */
package ad.mix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import app.ad.stats.StatReporter;
import app.base.net.ApiError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

public class SplashAd {

    /**
     * Slot data kept together with currentAd while the activity is not resumed, so showPending can
     * replay showAd with the same style settings.
     */
    private JSONObject currentData;

    public static final int RESULT_NONE = 0;

    /**
     * Values written into a slot's "style" key: tryShowCached sets STYLE_CACHED, showAd sets
     * STYLE_VIEW and STYLE_DATA, and a STYLE_WEBVIEW read from config makes requestAd hand the
     * slot to AdManager.loadSplash.
     */
    public static final int STYLE_CACHED = 1;

    public static final int STYLE_DIRECT = 2;

    public static final int STYLE_WEBVIEW = 3;

    public static final int STYLE_VIEW = 4;

    public static final int STYLE_DATA = 5;

    /**
     * Reason codes passed to SplashListener.onError: ERROR_NO_CONFIG when there is no config or no
     * slot is picked, ERROR_EXCEPTION when loading throws or no source yields an ad.
     */
    public static final int ERROR_NO_CONFIG = -1;
    public static final int ERROR_EXCEPTION = -2;

    /**
     * No-op listener that the constructor substitutes when it is given a null listener.
     */
    public static SplashListener EMPTY_LISTENER = new SplashListener() {

        @Override
        public void onDismiss() {
        }

        @Override
        public void onClick() {
        }

        @Override
        public void onLoaded(NativeAdData data, JSONObject o) {
        }

        @Override
        public void onReport(String platform, int event) {
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onError(int reason) {
        }

    };

    private static final boolean DEBUG = false;
    private static final String TAG = "YLNASplashAd";
    private static final String SOURCE_KAIPING = "kaiping";
    /**
     * Shared payload sent with onLoaded by the web and video paths; the static block below sets
     * its style to ERROR_EXCEPTION.
     */
    private static JSONObject DEFAULT_DATA = new JSONObject();

    /**
     * Set only by showAd while not resumed, and read by showPending to replay the parked ad.
     */
    private Activity activity;
    private NativeAdData currentAd;
    private SplashListener listener;
    public JSONObject config;
    private ViewGroup container;
    private SharedPreferences prefs;
    /**
     * Set only by timeoutTask; no method in this class clears it, so once a countdown expires
     * isActive stays false for this instance.
     */
    private boolean timedOut = false;
    /**
     * Handle to the merged bid stream; subscribeAds unsubscribes the previous one before starting
     * another, and release cancels it.
     */
    private Subscription subscription;
    /**
     * Name and id of the slot being requested; requestAd sets them and every OpenScreen.ADC stat
     * event uses them as dimensions.
     */
    private String adName;
    private String adKey;

    /**
     * Runs when the countdown finishes; it marks the
     * instance inactive before dismissing, so isActive is already false inside onDismiss.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {

            timedOut = true;
            listener.onDismiss();
        }

    };

    /**
     * Slot objects keyed by name, filled from poslist by loadAd and attachBidders; loadAd reads
     * the "ylspad" entry for its preload swap, and attachBidders reuses entries as bidders.
     */
    public final HashMap<String, JSONObject> adCache = new HashMap<>();

    /**
     * At most one of each is kept at a time: showWebAd destroys the previous web view and
     * showVideoAd suspends the previous video view before creating new ones.
     */
    private WebView webView;
    private VideoView videoView;
    /**
     * elapsedRealtime of the last loadAd. tryShowCached refuses cached ads once
     * AdConfig2.cacheValidTime has passed since this time; zero means never recorded, which leaves
     * the cache usable.
     */
    private long startTime = 0;
    /**
     * Playback position saved by pause and restored by resume.
     */
    public int position = 0;
    /**
     * While false, showAd parks the ad instead of rendering it.
     */
    public boolean resumed = false;
    private CountDownTimer timer;

    static {
        try {
            DEFAULT_DATA.put("style", ERROR_EXCEPTION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Methods exposed to page script as the "client" object by showWebAd. Calls from page script
     * arrive on a WebView background thread; startTimer reposts itself to the main looper in that
     * case.
     */
    public interface SplashJsBridge {
        @JavascriptInterface
        void adClick();

        @JavascriptInterface
        void jumpHomePage();

        @JavascriptInterface
        void stopEnterHome();
    }

    /**
     * Reads the slot config for key at once; if none is stored, config stays null and loadAd later
     * reports ERROR_NO_CONFIG. The preferences file holds splash_pre_tag, which loadAd and
     * requestAd use to decide on the ylspad swap.
     */
    public SplashAd(Context context, String key, ViewGroup container, SplashListener listener) {

        this.listener = listener;
        this.container = container;
        prefs = context.getSharedPreferences("ad_cfg_sp", 0);

        if (this.listener == null) {
            this.listener = EMPTY_LISTENER;
        }

        loadConfig(key);
    }

    private void recordStartTime() {

        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Only flips the flag; unlike resume, it does not show a parked ad.
     */
    public void setResumed(boolean resumed) {

        this.resumed = resumed;
    }

    /**
     * Weighted pick used for the fallback. It draws 1..100 and walks poslist, adding each eligible
     * entry's "p" until the running sum reaches the draw; it skips entries named except
     * (case-insensitive), entries with invalid names and entries without "p". Example: with
     * eligible weights 30 and 50, a draw of 60 gives totals 30 then 80, so the second entry wins;
     * a draw of 90 exceeds 80 and returns null.
     */
    private final JSONObject pickWeighted(String except, JSONArray poslist) {

        // postFallback's own requestAd passes a null poslist, so a fallback request can never pick
        // a further fallback.
        if (TextUtils.isEmpty(except) || poslist == null) {
            return null;
        }

        Random random = new Random();
        int rand = random.nextInt(100) + 1;
        int total = 0;

        for (int i = 0; i < poslist.length(); i++) {
            JSONObject temp = poslist.optJSONObject(i);

            if (temp != null && !temp.isNull("p") && AdManager.isValidName(temp.optString("name")) &&
                    !temp.optString("name").equalsIgnoreCase(except)) {
                total += temp.optInt("p");

                if (total >= rand) {
                    try {
                        // Marks the pick bp=false so that if this fallback request fails,
                        // requestAd does not try yet another fallback.
                        temp.put("bp", false);
                    } catch (Exception e) {
                    }

                    return temp;
                }
            }
        }

        return null;
    }

    /**
     * Applies the first "patch" entry whose inclusive b..e window contains the current local time,
     * written as a 24-hour yyyyMMddkkmmss number. Keys under "_" overwrite top-level config keys,
     * and a key equal to a slot's name holds fields that are copied over that poslist entry. All
     * edits are made in place, so they stay in config for later loads.
     */
    private void mergeTimedConfig(JSONObject config, JSONArray poslist, JSONArray patch) {
        if (poslist == null || poslist.length() < 1 || patch == null || patch.length() < 1) {
            return;
        }

        long now;

        try {
            now = Long.parseLong(DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString());
        } catch (Throwable e) {
            now = 0;
        }

        // If formatting fails, now stays 0 and the patch is skipped entirely.
        if (now <= 0) {
            return;
        }

        JSONObject options = null;
        int length1 = patch.length();

        for (int i = 0; i < length1; i++) {
            JSONObject o = patch.optJSONObject(i);

            if (o != null) {
                long beginTime = o.optLong("b");
                long endTime = o.optLong("e");

                // The first matching window wins; later entries with overlapping windows are
                // ignored.
                if (now >= beginTime && now <= endTime) {
                    options = o;
                    break;
                }
            }
        }

        if (options == null) {
            return;
        }

        JSONObject common = options.optJSONObject("_");

        if (common != null) {
            for (Iterator iterator = common.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();

                try {
                    config.put(key, common.opt(key));
                } catch (Throwable e) {
                }
            }
        }

        int length2 = poslist.length();

        for (int i = 0; i < length2; i++) {
            JSONObject temp = poslist.optJSONObject(i);

            if (temp != null) {
                String name = temp.optString("name");

                // isNull is also true for a missing key, so only slots whose name appears in the
                // chosen window entry are patched.
                if (!options.isNull(name)) {
                    JSONObject data = options.optJSONObject(name);

                    for (Iterator iterator = data.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();

                        try {
                            temp.put(key, data.get(key));
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Last step after a request fails: shows the ad cached by the YLSPAD source, with skip and
     * delay taken from AdConfig2, as long as cacheValidTime has not passed since loadAd set
     * startTime. Returns false when it is too late, when no source or cached ad exists, or when
     * building the data throws.
     */
    private boolean tryShowCached(Activity activity) {
        long now = SystemClock.elapsedRealtime();

        if ((now - startTime) > AdConfig2.cacheValidTime && startTime > 0) {
            return false;
        }

        AdSource source = AdManager.getSource("YLSPAD", true);

        if (source != null) {
            NativeAdData data = source.getCachedAd();

            if (data != null) {
                try {
                    JSONObject cached = new JSONObject();
                    cached.put("style", STYLE_CACHED);
                    cached.put("skip", AdConfig2.skipTime);
                    cached.put("delay", AdConfig2.delayTime);
                    showAd(activity, cached, data);
                    return true;
                } catch (Throwable e) {
                }
            }
        }

        return false;
    }

    /**
     * A parse failure is only logged and leaves config null.
     */
    private void loadConfig(String key) {
        String raw = AdConfig2.getConfig(key);

        if (TextUtils.isEmpty(raw)) {
            return;
        }

        try {
            config = new JSONObject(raw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits "bps2" on "#" and, for each name, adds the matching slot object to a "bps" array on
     * current; subscribeAds requests these alongside current. A name already in adCache resolves
     * at once. Otherwise poslist is scanned from start, caching every valid entry passed until the
     * name matches, so later lookups hit the cache. Example: bps2 "a#b" yields bps [a, b] when
     * both slots exist; a name that is never found is left out.
     */
    private void attachBidders(JSONObject current, JSONArray poslist, int start) {
        String rawOffer = current.optString("bps2");

        if (TextUtils.isEmpty(rawOffer)) {
            return;
        }

        String[] keyArray = rawOffer.split("#");
        JSONArray bidders = new JSONArray();

        for (String nextKey : keyArray) {
            if (TextUtils.isEmpty(nextKey)) {
                continue;
            }

            JSONObject cached = adCache.get(nextKey);

            if (cached != null) {
                bidders.put(cached);
            } else {
                for (int i = start; i < poslist.length(); i++) {
                    JSONObject candidate = poslist.optJSONObject(i);

                    if (candidate != null) {
                        String candidateName = candidate.optString("name", "");

                        if (AdManager.isValidName(candidateName)) {
                            adCache.put(candidateName, candidate);

                            if (nextKey.equalsIgnoreCase(candidateName)) {
                                bidders.put(candidate);
                                break;
                            }
                        }
                    }
                }
            }

            try {
                // The same growing array is put again after each name, so bps ends up holding
                // every bidder that was found.
                if (bidders.length() > 0) {
                    current.put("bps", bidders);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Renders or forwards one loaded ad. While not resumed, it only stops the countdown and parks
     * the ad, data and activity for showPending, reporting the ad's description text if there is
     * any. Otherwise it branches on getAdStatus: 4 plays video, 5 loads a web page, 7 builds a
     * view into the container, and 8 forwards the ad's data as STYLE_DATA. Any other status goes
     * to onLoaded together with the ad itself.
     */
    private void showAd(Activity activity, JSONObject data, NativeAdData ad) {
        if (!resumed) {
            // Stopping the countdown keeps timeoutTask from dismissing the splash while the ad
            // waits for resume.
            cancelTimer();
            currentAd = ad;
            currentData = data;
            this.activity = activity;

            String desc = ad.getDescText();

            if (!TextUtils.isEmpty(desc)) {
                AdReporter.instance.reportActivity(desc, activity);
            }

            return;
        }

        ad.from = 1;
        int adStatus = ad.getAdStatus();

        /* 视频广告 */
        if (adStatus == 4) {
            showVideoAd(ad);
            return;
        }

        /* 网页广告 */
        if (adStatus == 5) {
            showWebAd(ad);
            return;
        }

        /* 界面广告 */
        if (adStatus == 7) {
            // The countdown is stopped and the container cleared before the view is added;
            // onLoaded gets a null ad, with STYLE_VIEW in the data.
            cancelTimer();

            View view = ad.createView(activity, null);

            container.removeAllViews();
            listener.onReport(ad.platform, 3);

            try {
                data.put("style", STYLE_VIEW);
            } catch (JSONException e) {
            }

            listener.onLoaded(null, data);

            if (view != null) {
                container.addView(view);
            }

            // bindView runs even when createView returned null.
            ad.bindView(container);
            return;
        }

        if (adStatus == 8) {
            try {
                data.put("style", STYLE_DATA);
                data.put("splashData", ad.data);
            } catch (JSONException e) {
            }

            listener.onLoaded(null, data);
            return;
        }

        listener.onLoaded(ad, data);
    }

    /**
     * Called from resume, where resumed is already true, so showAd renders the ad instead of
     * parking it again.
     */
    private void showPending() {
        if (activity != null && currentAd != null) {
            // 只补显示一次
            NativeAdData ad = currentAd;
            currentAd = null;
            showAd(activity, currentData, ad);
        }
    }

    /**
     * Replaces any running countdown with a new one of millis; at zero or below it only cancels,
     * which is what cancelTimer relies on. Calls made off the main thread are reposted to the main
     * looper, so the CountDownTimer is always created and cancelled there.
     */
    public void startTimer(final long millis) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startTimer(millis);
                }
            });
            return;
        }

        if (timer != null) {
            timer.cancel();
        }

        if (millis > 0) {
            timer = new CountDownTimer(millis, 1000) {
                public void onTick(final long millisUntillFinished) {
                }

                public void onFinish() {
                    // On expiry it runs timeoutTask, which marks the instance timed out and
                    // dismisses.
                    timeoutTask.run();
                }
            };

            timer.start();
        }
    }

    public void cancelTimer() {
        startTimer(0);
    }

    /**
     * Starts loading one slot. It takes the ad id from "key", clamps "to" seconds to 1..5 and
     * starts that countdown, and records splash_pre_tag: today's tag for a non-ylsp slot, blank
     * for a ylsp one. STYLE_WEBVIEW slots go straight to AdManager.loadSplash with the countdown
     * cancelled. All other slots go through subscribeAds, whose listener shows the first ad; on
     * failure it tries a fallback slot or a cached ad, and otherwise reports ERROR_EXCEPTION.
     */
    private void requestAd(final Activity activity, final JSONObject data, final String todayTag, final JSONArray poslist) {
        adName = data.optString("name");
        // The id is the second ":::"-separated segment of key; a key without that separator throws
        // here.
        adKey = data.optString("key").split(":::")[1];

        /* 是否要补漏 */
        final boolean bp = data.optBoolean("bp", false);

        // Read before the tag is rewritten below, so todayFirst reflects the previous load: blank
        // means the last request was a ylsp slot or none has been stored yet.
        final boolean todayFirst = TextUtils.isEmpty(prefs.getString("splash_pre_tag", ""));
        /* 超时值，默认5s，最多5s */
        int to = data.optInt("to", 5);
        // Example: to=8 gives 5000 ms, to=0 gives 1000 ms, and a missing value gives 5000 ms.
        to = Math.max(Math.min(to, 5), 1) * 1000;

        final int style = data.optInt("style");
        startTimer(to);

        // loadAd compares this tag with today's tag to decide on the ylspad swap.
        if (!adName.startsWith("ylsp")) {
            prefs.edit().putString("splash_pre_tag", todayTag).apply();
        } else {
            prefs.edit().putString("splash_pre_tag", "").apply();
        }

        if (style == STYLE_WEBVIEW) {
            cancelTimer();
            AdManager.getInstance().loadSplash(activity, container, adKey, adName,
                    new SplashRequest(SOURCE_KAIPING, adName, adKey, listener));
            return;
        }

        StatReporter.instance.logEvent("OpenScreen.ADC.REQ", "adprovider", adName, "adid", adKey);

        subscribeAds(activity, data, new AdLoadListener() {
            @Override
            public void onLoadedInternal(String platform, List<NativeAdData> list, JSONObject data) {
                StatReporter.instance.logEvent("OpenScreen.ADC.REQS", "adprovider", adName, "adid", adKey);

                Log.d("KTX", "开屏加载成功");
                // Only the first ad in the list is used.
                NativeAdData found = (list == null ? null : list.get(0));

                if (found != null) {
                    // Maps ad events to stats and listener calls: 2 logs an impression, 3 forwards
                    // a click and logs it, 0 and -5 both log a skip, -3 dismisses, and -4 is
                    // ignored.
                    found.setClickTracker(new AdCallback() {
                        @Override
                        public void onCallback(String platform, String adId, int event, NativeAdData ad) {
                            /* 展示 */
                            if (event == 2) {
                                StatReporter.instance.logImpression("OpenScreen.ADC.IM", "adprovider",
                                        adName, "adid", adKey);
                            } else if (event == 3) {
                                /* 点击 */
                                if (listener != null) {
                                    listener.onClick();
                                }

                                StatReporter.instance.logEvent("OpenScreen.ADC.CK", "adprovider",
                                        adName, "adid", adKey);
                            } else if (event != -4) {
                                if (event == 0) {
                                    StatReporter.instance.logEvent("OpenScreen.ADC.SKIP", "adprovider",
                                            adName, "adid", adKey);
                                } else if (event == -5) {
                                    StatReporter.instance.logEvent("OpenScreen.ADC.SKIP", "adprovider",
                                            adName, "adid", adKey);
                                } else if (event == -3) {
                                    if (listener != null) {
                                        listener.onDismiss();
                                    }
                                }
                            }
                        }
                    });
                }

                // A fallback replaces this result only when the slot allows bp and the platform is
                // YLSPAD. The found ad must also not be paused, and one of these must hold:
                // nothing was found, a one-image ad arrived while todayFirst holds, or a two-image
                // ad arrived. postFallback must also find another slot. Example: a two-image
                // YLSPAD ad with bp true is dropped for a weighted pick among the other slots.
                if (bp && "YLSPAD".equalsIgnoreCase(platform) && (found == null || !found.isPaused()) &&
                        (found == null || (found.getImageCount() == 1 && todayFirst) || found.getImageCount() == 2) && postFallback(platform, poslist, activity, todayTag)) {
                    return;
                }

                /* 展示阶段 */
                if (found == null || found.getAdStatus() > 8) {
                    onFail(platform, 1, null);
                    return;
                }

                SplashAd.this.showAd(activity, data, found);
            }

            @Override
            public void onFail(String platform, int error, Exception e) {
                StatReporter.instance.logEvent("OpenScreen.ADC.REQF", "adprovider", adName, "adid", adKey);

                if (bp && "YLSPAD".equalsIgnoreCase(platform) && postFallback(platform, poslist, activity, todayTag)) {
                    return;
                }

                if (tryShowCached(activity)) {
                    return;
                }

                listener.onError(ERROR_EXCEPTION);
            }
        });
    }

    /**
     * Picks another slot with pickWeighted, leaving out the failed platform, and posts its request
     * to the main looper so it runs after the current callback returns. Returning true tells the
     * caller the failure is handled; an exception while picking is swallowed and yields false.
     */
    private boolean postFallback(final String except, final JSONArray poslist, final Activity activity, final String todayTag) {
        try {
            final JSONObject pick = pickWeighted(except, poslist);

            if (pick != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SplashAd.this.requestAd(activity, pick, todayTag, null);
                    }
                });

                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Shows a page ad at full size in the container. A 5 s countdown guards the load, the page can
     * call back through the "client" bridge, and every navigation is blocked. When the page
     * finishes, exposure is reported and onLoaded gets DEFAULT_DATA.
     */
    private void showWebAd(final NativeAdData ad) {
        startTimer(5000L);

        if (null != webView) {
            webView.destroy();
        }

        webView = new WebView(container.getContext());
        WebSettings webSettings = webView.getSettings();
        // Pages may read files and content URIs, but pages loaded from file URLs may not reach
        // other files or other origins.
        webSettings.setAllowFileAccess(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        webSettings.setAllowContentAccess(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Zeroing the margins lets the page cover the full container; the cast requires the
        // container's layout params to be MarginLayoutParams.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        p.bottomMargin = 0;
        p.topMargin = 0;
        container.setLayoutParams(p);

        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(0xFFFFF9F1);
        webView.addJavascriptInterface(new SplashJsBridge() {
            @Override
            @JavascriptInterface
            public void adClick() {
                // A click performs the ad click and then dismisses at once.
                ad.performClick(webView);
                listener.onDismiss();
            }

            @Override
            @JavascriptInterface
            public void jumpHomePage() {
                listener.onDismiss();
            }

            @Override
            @JavascriptInterface
            public void stopEnterHome() {
                // Restarts the 5 s countdown, so a page that keeps calling this holds the splash
                // open.
                startTimer(5000L);
            }
        }, "client");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);

                /* 延时5s后自动退出 */
                startTimer(5000L);
                ad.reportExposure(webView);
                listener.onLoaded(null, DEFAULT_DATA);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Returning true stops any link from loading inside the web view.
                return true;
            }
        });

        // The page address comes from the ad's video URL field.
        webView.loadUrl(ad.getVideoUrl());
    }

    /**
     * Plays a muted video ad in the container. A 2 s countdown runs until rendering starts (API 17
     * and later) or the player is prepared (older versions); at that point the countdown is
     * cancelled and onLoaded gets DEFAULT_DATA. Errors and completion both dismiss.
     */
    private void showVideoAd(final NativeAdData ad) {
        if (videoView != null) {
            videoView.suspend();
        }

        startTimer(2000L);
        videoView = new VideoView(container.getContext());
        videoView.setBackgroundColor(0xFFFFF9F1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        cancelTimer();
                        mp.setVolume(0, 0);
                        videoView.setBackgroundColor(Color.TRANSPARENT);

                        ad.bindClickView(container, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click arms a 1 s countdown, so the splash dismisses shortly
                                // after the click.
                                startTimer(1000L);
                            }
                        });

                        listener.onLoaded(null, DEFAULT_DATA);
                    }

                    return true;
                }
            });
        } else {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    cancelTimer();
                    mp.setVolume(0, 0);
                    videoView.getHolder().setSizeFromLayout();
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                    // The older path binds the whole ad view instead of only a click view.
                    ad.bindView(container);
                    listener.onLoaded(null, DEFAULT_DATA);
                }
            });
        }

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                listener.onDismiss();
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                listener.onDismiss();
            }
        });

        videoView.setVideoPath(ad.getVideoPath());
        videoView.start();

        // Only the top margin is cleared here, and the video height wraps its content.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        p.topMargin = 0;
        container.setLayoutParams(p);
        container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /* 按权重选出开屏广告位并发起请求 */
    public void loadAd(Activity activity) {
        // Entry point. Every valid poslist entry is cached by name and given its bidders, while a
        // draw of 1..100 picks the first entry whose running "p" total reaches the draw; e.g.
        // weights 20, 30, 50 with a draw of 45 pick the second entry. If preload is enabled and
        // the previous non-ylsp load stored today's tag, the cached ylspad slot replaces a
        // non-ylsp pick. onAdShown fires unless the picked name starts with ylspad; then startTime
        // is recorded and the request begins. Any throw reports ERROR_EXCEPTION.
        try {
            JSONObject current = config;

            if (current == null) {
                listener.onError(ERROR_NO_CONFIG);
                return;
            }

            JSONArray poslist = current.optJSONArray("poslist");
            JSONArray patch = config.optJSONArray("patch");
            // The patch is applied before the draw, so window-specific weights and fields take
            // effect for this load.
            mergeTimedConfig(config, poslist, patch);
            JSONObject picked = null;

            if (poslist != null) {
                int rand = new Random().nextInt(100) + 1;
                int total = 0;

                for (int i = 0; i < poslist.length(); i++) {
                    JSONObject item = poslist.optJSONObject(i);

                    if (item != null) {
                        String name = item.optString("name", "");

                        if (AdManager.isValidName(name)) {
                            adCache.put(item.optString("name"), item);
                            total += item.optInt("p", 0);

                            if (total >= rand && picked == null) {
                                picked = item;
                            }

                            // The ylspad slot never gets bidders attached.
                            if (!"ylspad".equalsIgnoreCase(name)) {
                                attachBidders(item, poslist, i);
                            }
                        }
                    }
                }
            }

            // No entry is picked when the valid weights total less than the draw, e.g. weights
            // summing to 60 with a draw of 75.
            if (picked == null) {
                listener.onError(ERROR_NO_CONFIG);
                return;
            }

            // Local day tag, compared with the splash_pre_tag that requestAd stored on an earlier
            // non-ylsp load.
            String todayTag = DateFormat.format("yyyy-MM-dd-1", System.currentTimeMillis()).toString();

            if (AdManager.isSplashPreloadEnabled() && !TextUtils.isEmpty(picked.optString("name"))
                    && !picked.optString("name").startsWith("ylsp")
                    && todayTag.equalsIgnoreCase(prefs.getString("splash_pre_tag", ""))
                    && adCache.containsKey("ylspad")) {
                picked = adCache.get("ylspad");
            }

            if (listener != null && picked != null && !picked.optString("name").startsWith("ylspad")) {
                listener.onAdShown();
            }

            recordStartTime();
            requestAd(activity, picked, todayTag, poslist);
        } catch (Throwable e) {
            listener.onError(ERROR_EXCEPTION);
        }
    }

    /**
     * Frees the web and video views and cancels the pending bid stream.
     */
    public void release() {
        if (webView != null) {
            webView.destroy();
        }

        if (videoView != null) {
            videoView.suspend();
            videoView = null;
        }

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Resumes media from the saved position, then shows any ad parked while paused.
     */
    public void resume() {
        resumed = true;

        if (webView != null) {
            webView.onResume();
        }

        if (videoView != null) {
            videoView.seekTo(position);
            videoView.start();
        }

        showPending();
    }

    /**
     * Saves the video position for resume; clearing resumed makes later showAd calls park their
     * ads.
     */
    public void pause() {
        resumed = false;

        if (webView != null) {
            webView.onPause();
        }

        if (videoView != null) {
            videoView.pause();
            position = videoView.getCurrentPosition();
        }
    }

    /**
     * Wraps one native-ad request for slot o as an Observable that emits o itself, with the ad
     * list under "data-data" and the platform under "data-source", and then completes. An empty
     * list or a failure becomes an error, and errors or a 50 s timeout become a single null
     * emission, so one failing bidder does not end the merged stream. Results arrive on the main
     * thread.
     */
    private Observable<JSONObject> fetchBidObservable(final Activity activity, final JSONObject o) {
        final String name = o.optString("name");
        final String key = o.optString("key");

        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(final Subscriber<? super JSONObject> subscriber) {
                subscriber.onStart();
                ApiError err = new ApiError();
                err.put("req_from", "splash");

                AdLoadListener listener = new AdLoadListener(SOURCE_KAIPING) {
                    @Override
                    public void onFail(String platform, int error, Exception exception) {
                        subscriber.onError(exception);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(String platform, List<NativeAdData> list) {
                        if (list == null || list.isEmpty()) {
                            Exception e = new RuntimeException("noContent");
                            onFail(platform, 1, e);
                            return;
                        }

                        try {
                            // o is changed in place, so afterwards the slot object held in config
                            // and adCache carries these keys.
                            o.put("data-data", list);
                            o.put("data-source", platform);
                        } catch (JSONException e) {
                            onFail(platform, 1, e);
                            return;
                        }

                        subscriber.onNext(o);
                        subscriber.onCompleted();
                    }
                }.setTagValue("ADC.NativeSplash");

                AdManager.getInstance().requestNativeAd(activity, name, key, 1,
                        listener, "splash_" + name, err);
            }
        }).timeout(50000L, TimeUnit.MILLISECONDS)
                .onErrorReturn(new Func1<Throwable, JSONObject>() {
                    @Override
                    public JSONObject call(Throwable o1) {
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests slot o and each non-empty entry of its "bps" in parallel through merge. takeUntil
     * ends the stream after the first non-null emission, and filter drops the nulls from failed
     * bidders, so l.onLoadedInternal runs at most once, with the first success. If every request
     * fails, the stream completes empty and l.onFail gets o's name.
     */
    private void subscribeAds(final Activity act, final JSONObject o, final AdLoadListener l) {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        final JSONArray bps = o.optJSONArray("bps");
        final Observable<JSONObject> bp1 = fetchBidObservable(act, o);
        List<Observable<JSONObject>> bids = new LinkedList<>();
        bids.add(bp1);

        if (bps != null && bps.length() > 0) {
            for (int i = 0; i < bps.length(); i++) {
                JSONObject bp = bps.optJSONObject(i);

                if (bp != null && bp.length() >= 1) {
                    bids.add(fetchBidObservable(act, bp));
                }
            }
        }

        subscription = Observable.merge(bids).takeUntil(new Func1<JSONObject, Boolean>() {
            @Override
            public Boolean call(JSONObject jsonObject) {
                return jsonObject != null;
            }
        }).filter(new Func1<JSONObject, Boolean>() {
            @Override
            public Boolean call(JSONObject jsonObject) {
                return jsonObject != null;
            }
        }).subscribe(new Subscriber<JSONObject>() {
            // Keeps the completion that follows a success from being reported as a failure.
            public boolean done = false;

            @Override
            public void onNext(JSONObject jsonObject) {
                if (l != null && !done) {
                    l.onLoadedInternal(jsonObject.optString("data-source"),
                            (List<NativeAdData>) jsonObject.opt("data-data"), jsonObject);
                    done = true;
                }
            }

            @Override
            public void onCompleted() {
                if (l != null && !done) {
                    l.onFail(o.optString("name"), 1, new RuntimeException());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (l != null && !done) {
                    l.onFail(o.optString("name"), 1, new RuntimeException(e.getMessage()));
                }
            }
        });
    }

    public boolean isActive() {
        return !timedOut;
    }

    public void reset() {
    }

}
