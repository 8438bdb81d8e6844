/*
 * Wraps a platform ad object of type T and turns the text that subclasses supply into display
 * strings, such as the longer of title and description or one with a fallback when the other is
 * empty. Binding a view picks a click target, reports exposure unless `exposed` is set, and
 * installs a debounced click handler that forwards to AdManager and then to an optional caller
 * listener. Numbered events reach up to two AdCallback trackers, the click tracker first and then
 * the report tracker. Set the trackers before binding so that the exposure reported during binding
 * reaches them.
 */
package ad.mix;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import app.common.json.ApiError;
import app.common.json.JsonList;

/**
 * Subclasses must supply the six abstract text and type queries. Most other members return neutral
 * defaults such as null, false or -1 until overridden.
 */
public abstract class NativeAdData<T> implements AdItem {
    public static final int EVENT_CLICK = 3;
    public static final int EVENT_TYPE_4 = 4;

    public static final int EVENT_TYPE_5 = 5;
    public static final int EVENT_TYPE_6 = 6;
    public static final int EVENT_TYPE_7 = 7;
    public static final int EVENT_TYPE_8 = 8;

    public static final int EVENT_TYPE_30 = 30;

    /**
     * This has the same value as EVENT_CLICK, so eventName reports it as "EVENT_CLICK".
     */
    public static final int EVENT_REPORT_CLICK = 3;
    public static final int EVENT_EXPOSURE = 2;
    public static final int EVENT_SHOW_TYPE_1 = 1;
    public static final int EVENT_CLOSE = 0;

    public static final int EVENT_HIDDEN = -1;
    public static final int EVENT_SHOW = -2;
    public static final int EVENT_INTERNAL_CLOSE = -3;

    public static final int EVENT_TYPE_NEG4 = -4;
    public static final int EVENT_TYPE_NEG5 = -5;
    public static final int EVENT_TYPE_NEG6 = -6;

    public static final int EVENT_LOAD = -100;
    public static final int EVENT_LOAD_FAILED = -101;
    public static final int EVENT_LOAD_SUCCESS = -102;

    public static final int EVENT_LOAD_FAILED_CODE = -1001;


    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;
    public static final int MODE_NORMAL = 0;

    public static final int MODE_SPECIAL = 1;
    public static final int MODE_EXTRA = 2;
    public T data;
    public String platform;
    public String placementId;
    /**
     * Returned unchanged by from().
     */
    public int from = 0;
    public final boolean isVideo;
    public boolean loaded = false;
    /**
     * Being transient, this field is skipped by Java serialization.
     */
    public transient int retryCount;
    /**
     * The default is a boxed Integer 0. reportClick hands this object to AdManager.reportEvent.
     */
    public Object extra = 0;
    /**
     * reportExposure reports only while this is false, and no method here sets it. Whatever should
     * stop repeat exposure reports has to set it.
     */
    public boolean exposed = false;
    public int adType = -1;
    /**
     * This blocks only the AdManager forwarding in the bound click handler. The caller's listener
     * still runs, and performClick does not check it.
     */
    public boolean clickDisabled = false;
    public View clickView;
    public View.OnClickListener clickListener;
    private static final String TAG = "INativeAdData";
    private int timeout;
    private AdCallback clickTracker;
    private AdCallback reportTracker;
    private String adTag;
    private int clickCount;

    public NativeAdData(String platform, boolean isVideo, String placementId, T data) {
        this.platform = platform;
        this.data = data;
        this.isVideo = isVideo;
        this.placementId = placementId;
        // The float drawn for the bounds 15000 and 25000 is truncated by the cast, so 17345.8
        // becomes a timeout of 17345.
        float v = LoadingDialog.randomBetween(15000.0F, 25000.0F);
        this.timeout = (int) v;
    }

    /**
     * Only nine codes have names. Any other code, such as 4 or -1001, yields "UNKNOW" plus the
     * number, for example "UNKNOW4".
     */
    public static String eventName(int event) {
        switch (event) {
            case EVENT_CLICK:
                return "EVENT_CLICK";
            case EVENT_CLOSE:
                return "EVENT_CLOSE";
            case EVENT_EXPOSURE:
                return "EVENT_EXPOSURE";
            case EVENT_HIDDEN:
                return "EVENT_HIDDEN";
            case EVENT_LOAD_FAILED:
                return "EVENT_LOAD_FAILED";
            case EVENT_LOAD:
                return "EVENT_LOAD";
            case EVENT_LOAD_SUCCESS:
                return "EVENT_LOAD_SUCCESS";
            case EVENT_INTERNAL_CLOSE:
                return "EVENT_INTERNAL_CLOSE";
            case EVENT_SHOW:
                return "EVENT_SHOW";
            default:
                return "UNKNOW" + event;
        }
    }

    public String getSubtitle() {
        return "";
    }

    /**
     * A null text counts as length 0, and a tie returns the description. A full title "Sale" (4)
     * against the description "Big sale" (8) gives "Big sale". In debug mode the "[platform]"
     * prefix adds to the title's length.
     */
    public String getLongerTitle() {
        int len1 = getFullTitle() == null ? 0 : getFullTitle().length();
        int len2 = getDescriptionText() == null ? 0 : getDescriptionText().length();
        return len1 > len2 ? getFullTitle() : getDescriptionText();
    }

    public int getImageCount() {
        return -1;
    }

    public Drawable loadDrawable(Resources resources, String iconUrl) {
        return ImageLoader.loadDrawable(platform, iconUrl);
    }

    public PointF getIconPoint() {
        return null;
    }

    public RectF getIconRect() {
        return null;
    }

    public T getData() {
        return data;
    }

    public View wrapView(View adview) {
        return adview;
    }

    /**
     * If the preferred text is empty, the other one is returned even when it is also empty or
     * null.
     */
    public String getPreferredTitle(boolean title) {
        String dest = title ? getTitle() : getDescription();
        if (TextUtils.isEmpty(dest)) {
            return title ? getDescription() : getTitle();
        }
        return dest;
    }

    /**
     * 标题
     */
    public String getTitle() {
        return getTitleText();
    }

    /***
     * 描述
     */
    public String getDescription() {
        return getDescText();
    }

    /**
     * The title goes first, then the description. Empty texts are skipped, but identical texts are
     * both added.
     */
    public JsonList getTags() {
        JsonList tags = new JsonList();
        if (!TextUtils.isEmpty(getTitle())) {
            tags.add(getTitle());
        }
        if (!TextUtils.isEmpty(getDescription())) {
            tags.add(getDescription());
        }
        return tags;
    }

    /**
     * Both null and empty map to "".
     */
    public String getAdTag() {
        if (!TextUtils.isEmpty(adTag)) {
            return adTag;
        } else {
            return "";
        }
    }

    public abstract String getDescriptionText();

    /***
     * 获取主标题，可能带标签
     */
    public String getFullTitle() {
        // In debug mode a platform "X" with the main title "Hi" gives "[X]Hi".
        if (AdManager.debug) {
            return "[" + platform + "]" + getMainTitle();
        }
        return getMainTitle();
    }

    public int getClickCount() {
        return clickCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public ApiError getAdInfo() {
        return null;
    }

    public boolean isDownload() {
        // The base getAdStatus returns -1, so this stays false unless a subclass reports status 4
        // or 6.
        return getAdStatus() == 4 || getAdStatus() == 6;
    }

    /***
     * 上报点击事件
     */
    @Override
    public Object reportClick(View view) {
        // This logs first, then passes `extra` to AdManager, then notifies the trackers with
        // EVENT_CLICK, and returns the same view.
        AdLogger.log("点击上报 平台[%s] 标题[%s]", platform, getFullTitle());
        AdManager.getInstance().reportEvent(extra);
        reportEvent(EVENT_CLICK);
        return view;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void release() {

    }

    public abstract String getTitleText();

    public abstract String getDescText();

    public abstract boolean isVideoAd();

    public abstract boolean isNativeAd();

    public boolean isPlatformValid() {
        // The test fails for an empty or null platform and for either of the two listed names,
        // compared case-insensitively.
        return !TextUtils.isEmpty(platform)
                && !platform.equalsIgnoreCase("YLAD")
                && !platform.equalsIgnoreCase("YLSPAD");
    }

    /**
     * The touch listener is cleared on the root view here, and bindClickView clears it again on
     * whichever view it picks.
     */
    public void bindView(View adview) {
        if (adview != null) {
            adview.setOnTouchListener(null);
        }
        bindClickView(adview, null);
    }

    /***
     * 展现上报
     */
    public Object reportExposure(View view) {
        if (!exposed) {
            AdLogger.log("展现上报 平台[%s] 标题[%s]", platform, getFullTitle());
            reportEvent(EVENT_EXPOSURE);
        }
        return view;
    }

    /***
     * 绑定点击区域
     */
    public void bindClickView(View clickView, final View.OnClickListener clickListener) {
        // A null view leaves the earlier clickView and clickListener in place.
        if (clickView == null) {
            return;
        }
        // findViewWithTag searches the view and its descendants. When no "ad_click" view exists,
        // the whole view becomes the click target.
        this.clickView = clickView.findViewWithTag("ad_click");
        if (this.clickView == null) {
            this.clickView = clickView;
        }
        this.clickView.setOnTouchListener(null);
        // Exposure is reported as soon as the view is bound, before any click.
        reportExposure(this.clickView);
        this.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // debounce: re-enable clicks after two seconds
                v.setClickable(false);
                // The post goes through the view's own message queue, so clicks resume about two
                // seconds later.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 2000);
                if (!clickDisabled) {
                    AdManager.getInstance().onViewClick(NativeAdData.this, v);
                }
                // The anonymous handler keeps the listener passed to this call. A later
                // setClickListener changes what performClick calls but not this handler.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        this.clickListener = clickListener;
    }

    /**
     * Unlike the bound handler, this has no two-second debounce and ignores clickDisabled. It
     * reports exposure first under the same `exposed` check.
     */
    public void performClick(View view) {
        reportExposure(view);
        AdManager.getInstance().onViewClick(NativeAdData.this, view);
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int from() {
        return from;
    }

    public ApiError getExtraInfo() {
        return null;
    }

    public boolean canClick() {
        return true;
    }

    public void setClickTracker(AdCallback clickTracker) {
        this.clickTracker = clickTracker;
    }

    // notifies both trackers; a failing tracker does not stop the other
    public void reportEvent(final int eventShow) {
        try {
            if (clickTracker != null) {
                clickTracker.report(platform, placementId, eventShow, this);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (reportTracker != null) {
                reportTracker.report(platform, placementId, eventShow, this);
            }
        } catch (Throwable ignored) {
        }
    }

    public void setClickDisabled(boolean clickDisabled) {
        this.clickDisabled = clickDisabled;
    }

    public void setReportTracker(AdCallback reportTracker) {
        this.reportTracker = reportTracker;
        // Logs at debug level on every call, including when the tracker is null.
        Log.d(TAG, "setReportTracker() called with: " + "reportTracker = [" + reportTracker + "]");

    }

    public boolean isExpired() {
        return false;
    }

    /**
     * Returns this, so calls can be chained.
     */
    public NativeAdData<T> setAdTag(String adTag) {
        this.adTag = adTag;
        return this;
    }

    /***
     * 展现view
     */
    public View createView(Activity context, View bindView) {
        return null;
    }

    public String getButtonText() {
        return null;
    }

    /**
     * Uses getMainTitle and getDescriptionText, falling back to the other when the preferred one
     * is empty.
     */
    public String getDisplayText(boolean preferFullDesc) {
        if (preferFullDesc) {
            return !TextUtils.isEmpty(getMainTitle()) ? getMainTitle() : getDescriptionText();
        } else {
            return !TextUtils.isEmpty(getDescriptionText()) ? getDescriptionText() : getMainTitle();
        }
    }

    /**
     * Only the click listener is removed. The clickView reference and the stored clickListener
     * stay, so performClick can still run.
     */
    public void unbindClickView() {
        if (clickView != null) {
            clickView.setOnClickListener(null);
        }
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * Same fallback as getPreferredTitle, but it calls the abstract getters directly and so
     * bypasses any override of getTitle or getDescription.
     */
    public String getTitleOrDesc(boolean preferTitle) {
        String dest = preferTitle ? getTitleText() : getDescText();
        if (TextUtils.isEmpty(dest)) {
            return preferTitle ? getDescText() : getTitleText();
        }
        return dest;
    }

    public abstract String getMainTitle();

    public boolean checkContext(Context act) {
        return true;
    }

    public AdCallback getClickTracker() {
        return clickTracker;
    }

    public String getNotice() {
        return null;
    }

    public String getLabel() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getVideoUrl() {
        return null;
    }

    public String getReportTag() {
        return null;
    }

    public int getAdStatus() {
        return -1;
    }

    public String getDefaultText() {
        return "";
    }

    @Override
    public String toString() {
        // String concatenation prints any null text as "null".
        return platform + "|" + getTitleText() + "|" + getDescText() + "|" + getFullTitle() + "|" + getDescriptionText();
    }

    public boolean isPaused() {
        return false;
    }

    public boolean checkDuration(long duration) {
        return true;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isSkippable() {
        return false;
    }

    public String[] getTitles() {
        // Holds exactly one element, the description text, which may be null.
        return new String[]{getDescText()};
    }

    public int getAdCount() {
        return 0;
    }
}
