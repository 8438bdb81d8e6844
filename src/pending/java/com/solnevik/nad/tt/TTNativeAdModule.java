/*
 * Adapts the TTAdSdk ad library to the AdSource interface for feed, rewarded-video and splash ads.
 * init configures the SDK, and each load method then gets a fresh TTAdNative through
 * TTAdSdk.getAdManager() and builds an AdSlot for its request. Each load method turns the SDK's
 * asynchronous listener calls into calls on the host's listener, callback or SplashListener, so
 * its return value carries no result. Splash requests size their image from a fixed table of
 * aspect ratios, and the size chosen on the first call is cached in cachedSize for the life of the
 * instance.
 */
package com.solnevik.nad.tt;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import ad.common.data.ApiError;
import ad.mix.AdCallback;
import ad.mix.AdConfig;
import ad.mix.AdLoadError;
import ad.mix.AdLoadListener;
import ad.mix.AdLogger;
import ad.mix.AdManager;
import ad.mix.core.AdResult;
import ad.mix.AdSource;
import ad.mix.AdViewHost;
import ad.mix.NativeAdData;
import ad.mix.RewardCallback;
import ad.mix.SplashListener;
import ad.mix.TagCodec;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTNativeAdModule extends AdSource<TTAdNative> {

    /**
     * Maps a width/height aspect ratio to the splash image size requested for it; getSizeMap fills
     * it lazily, and a map already holding entries when first read is used as-is.
     */
    public HashMap<Float, int[]> sizeMap;
    public final String sourceTag ="adc.box.tt" ;
    @Override
    public void onSourceError(TTAdNative error, int code, ApiError args) {

    }

    /**
     * The size chosen by the first getSplashSize call; later calls return it even if the Activity,
     * display or orientation has changed.
     */
    private int[] cachedSize;

    private final static String TAG = "TTNativeAdModule";

    public TTNativeAdModule() {
        super("JRTT");
    }

    /**
     * Picks the table ratio closest to the screen's width/height ratio. For example, a 1080x2340
     * screen gives about 0.4615, which is about 0.10 from 0.5625 and further from every other key,
     * so 1080x1920 is chosen.
     */
    private int[] getSplashSize(Activity context) {
        if (cachedSize != null && cachedSize.length == 2)
            return cachedSize;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float current = dm.widthPixels * 1.0f / dm.heightPixels;
        HashMap<Float, int[]> mSizeMap = getSizeMap();
        float mKey = 0f;
        for (Map.Entry<Float, int[]> item : mSizeMap.entrySet()) {
            // Seeds the search with the first entry visited; every built-in key is positive, so 0f
            // only means nothing has been chosen yet.
            if (mKey == 0f) {
                mKey = item.getKey();
            }
            float before = Math.abs(mKey - current);
            float after = Math.abs(item.getKey() - current);
            // Strict less-than keeps the earlier-visited key on a tie, and HashMap iteration order
            // is unspecified, so which of two equally close keys wins is not fixed.
            if (after < before) {
                mKey = item.getKey();
            }
        }
        cachedSize = mSizeMap.get(mKey);
        return cachedSize;
    }

    /**
     * Creates the map if needed and adds the built-in table only when the map is empty, so
     * getSplashSize always has an entry to pick. Each key is the width/height of its size, e.g.
     * 1080/1920 = 0.5625 and 1280/755 ≈ 1.695.
     */
    private HashMap<Float, int[]> getSizeMap() {
        if (sizeMap == null) {
            this.sizeMap = new HashMap<>();
        }
        if (sizeMap.isEmpty()) {
            sizeMap.put(0.5625f, new int[]{1080, 1920});//9:16
            sizeMap.put(0.66666667f, new int[]{1242, 1863});
            sizeMap.put(0.75f, new int[]{1200, 1600});//3:4
            sizeMap.put(0.8366013f, new int[]{1280, 1530});
            sizeMap.put(1.6953642f, new int[]{1280, 755});
        }
        return sizeMap;
    }

    @Override
    public TTAdNative loadFeed(Activity activity, String position, String id, int count, String adTag, AdLoadListener listener) {
        if (listener == null)
            return null;
        TTAdNative tt = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot slot = new AdSlot.Builder()
                .setAdCount(count)
                .setImageAcceptedSize(690, 388)
                .setCodeId(id)
                .setSplashButtonType(2)
                .setDownloadType(1)
                .build();
        tt.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "onError() called with: i = [" + i + "], s = [" + s + "]");
                // The failure carries the requested count plus the SDK's error code and message.
                listener.notifyFail(platform, count, new AdLoadError("JRTT onNOAd arg:" + i + "  msg:" + s));

                if (AdManager.debug)
                    AdLogger.log("JRTT onError() called with: adError = [" + s + "]");
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // Wraps each TTFeedAd in a TTNativeModel keyed by the code id and tagged with
                // adTag before handing the list over.
                listener.notifyLoaded(platform, TagCodec.convert(list, new TagCodec.Mapper<TTFeedAd, NativeAdData>() {
                    @Override
                    public NativeAdData map(TTFeedAd ttFeedAd) {
                        return new TTNativeModel(ttFeedAd, id).setAdTag(adTag);
                    }
                }), null);
                if (AdManager.debug)
                    AdLogger.log("JRTT onFeedAdLoad() called with: list = [" + list + "]");
            }
        });
        return tt;
    }

    @Override
    public void init(Context context, final AdViewHost host) {
        super.init(context, host);
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId("YOUR_TT_APP_ID")
                        .appName("心动日常")
                        .titleBarTheme(-1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(false)
                        .useTextureView(true)
                        .directDownloadNetworkType(4, 1)
                        .supportMultiProcess(false)
                        .build(),new TTAdSdk.InitCallback(){

                    @Override
                    public void success() {
                    }

                    @Override
                    public void fail(int args, String msg) {
                    }
                });
    }

    @Override
    public void loadReward(Activity activity, final String position, final String codeId, final ApiError arg, final RewardCallback callback) {
        if (callback == null) return;
        AdSlot.Builder tt = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setSplashButtonType(2)
                .setDownloadType(1);
        if (arg != null)
            tt.setRewardName(arg.getString("rewardName"))
                    .setRewardAmount(arg.getInt("rewardAmount"))
                    .setUserID(arg.getString("uid"))
                    .setMediaExtra(arg.getString("media_extra"))
            ;
        else
            tt.setRewardName("").setRewardAmount(1);
        callback.onEvent(platform, position, codeId, "Req", arg);
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(tt.build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure is reported as not rewarded and not verified before the "Req.F"
                // event.
                callback.onResult(false, false, arg);
                callback.onEvent(platform, position, codeId, "Req.F", arg);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                callback.onEvent(platform, position, codeId, "Req.S", arg);
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    //是否已经发放
                    private boolean rewardShown;

                    @Override
                    public void onAdShow() {
                        callback.onEvent(platform, position, codeId, "IM", arg);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        callback.onEvent(platform, position, codeId, "CK", arg);
                    }

                    @Override
                    public void onAdClose() {
                        //如果没发放,关闭时默认发放一次
                        if (!rewardShown) {
                            // The second argument false marks this reward as unverified; the "OFF"
                            // event below fires on every close whether or not a reward was granted
                            // here.
                            callback.onResult(true, false, arg);
                            rewardShown = true;
                        }
                        callback.onEvent(platform, position, codeId, "OFF", arg);
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        Log.d(TAG, "onRewardVerify() called with: rewardVerify = [" + rewardVerify + "], rewardAmount = [" + rewardAmount + "], rewardName = [" + rewardName + "]");
                        // If the ad was closed first, a later verification is ignored and no
                        // "Success" event fires; otherwise rewardVerify is passed on as-is, so a
                        // failed verification still yields onResult(true, false).
                        if (!rewardShown) {
                            rewardShown = true;
                            callback.onEvent(platform, position, codeId, "Success", arg);
                            callback.onResult(true, rewardVerify, arg);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        callback.onEvent(platform, position, codeId, "Skip", arg);
                    }
                });
                ttRewardVideoAd.setShowDownLoadBar(true);

                try {
                    //通过反射把 SDK 内部字段 g 置为 false
                    Field declaredField = ttRewardVideoAd.getClass().getDeclaredField("g");
                    declaredField.setAccessible(true);
                    declaredField.setBoolean(ttRewardVideoAd, false);
                } catch (Throwable ex) {
                }
                ttRewardVideoAd.showRewardVideoAd(activity);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }
        });
    }

    @Override
    public AdResult loadFeedModel(Activity container, final ViewGroup viewGroup, final AdConfig adConfig, final AdManager.Callback callback, String event) {
        if (callback == null) return null;
        if (adConfig == null) {
            callback.onError(-1000);
            return null;
        }
        TTAdNative adSdk = TTAdSdk.getAdManager().createAdNative(container);
        AdSlot feedAd = new AdSlot.Builder()
                .setAdCount(1)
                .setImageAcceptedSize(88, 88)
                .setCodeId(adConfig.getChannelOrDefault())
                .setSplashButtonType(2)
                .setDownloadType(1)
                .build();

        callback.onStatus(event, platform, adConfig.getChannelOrDefault(), -100, null);

        adSdk.loadFeedAd(feedAd, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                callback.onError(-100);
                callback.onStatus(event, platform, adConfig.getChannelOrDefault(), -101, null);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list == null || list.isEmpty()) {
                    // An empty or null list goes through this listener's own onError, so the host
                    // sees onError(-100) and status -101 just as for an SDK error.
                    onError(0, null);
                } else {
                    try {
                        final TTNativeModel model = new TTNativeModel(list.get(0), adConfig.getChannelOrDefault());
                        model.setClickTracker(new AdCallback() {
                            @Override
                            public void onAdEvent(String placeId, String type, int i, NativeAdData nativeAdData) {
                                if (callback != null) {
                                    // Only event types 2 and 3 are forwarded as statuses; every
                                    // other type is dropped.
                                    if (i == 2) {
                                        callback.onStatus(event, platform, adConfig.getChannelOrDefault(), 2, model);
                                    } else if (i == 3) {
                                        callback.onStatus(event, platform, adConfig.getChannelOrDefault(), 3, model);
                                    }
                                }
                            }
                        });
                        // Any Exception from building or binding the model takes the failure path,
                        // and -102 is sent only after binding returns.
                        bindFeedModel(viewGroup, container, model);
                        callback.onStatus(event, platform, adConfig.getChannelOrDefault(), -102, model);
                    } catch (Exception e) {
                        onError(0, null);
                    }
                }
            }
        });
        return null;
    }

    @Override
    public AdResult loadSplash(Activity activity, ViewGroup container, final String position, final String adPosId, final SplashListener splashListener) {
        if (splashListener == null) return null;
        TTAdNative adSdk = TTAdSdk.getAdManager().createAdNative(activity);
        int[] size = getSplashSize(activity);
        AdSlot slot = new AdSlot.Builder()
                .setImageAcceptedSize(size[0], size[1])
                .setCodeId(adPosId)
                .setSplashButtonType(2)
                .setDownloadType(1)
                .build();
        adSdk.loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                splashListener.onError(i);
                AdManager.report("adc.splash.jrtt.sdk.noad", String.valueOf(i));
                if (AdManager.debug)
                    AdLogger.log("JRTT splash ad onError() called with: list = [" + s + "]");
            }

            @Override
            public void onTimeout() {
                if (AdManager.debug)
                    AdLogger.log("JRTT splash ad onTimeout() called ");
                splashListener.onError(-1);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if (AdManager.debug)
                    AdLogger.log("JRTT splash ad onSplashAdLoad() called with: list = [" + ttSplashAd + "]");
                if (ttSplashAd == null) {
                    splashListener.onError(1);
                    return;
                }
                // onReport fires as soon as the ad loads, before it is shown; onLoaded waits until
                // onAdShow.
                splashListener.onReport(platform, 3);
                View adView = ttSplashAd.getSplashView();
                // Clears the container and zeroes its bottom margin before adding the ad view; the
                // container must already have MarginLayoutParams, or the cast throws.
                container.removeAllViews();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                lp.bottomMargin = 0;
                container.setLayoutParams(lp);
                container.addView(adView);
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        // A click dismisses the splash before reporting the click.
                        splashListener.onDismiss();
                        splashListener.onClick();
                        AdManager.report("adc.splash.jrtt.sdk.click", null);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        splashListener.onLoaded(null, null);
                        AdManager.report("adc.splash.jrtt.sdk.im", null);
                    }

                    @Override
                    public void onAdSkip() {
                        // Skip and time-out both end the splash with onDismiss and send no report.
                        splashListener.onDismiss();
                    }

                    @Override
                    public void onAdTimeOver() {
                        splashListener.onDismiss();
                    }
                });
            }
        }, 1500);
        return null;
    }

}
