package ad.mix;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public abstract class AdLoadListener implements AdCallback {


    /**
     * The stage strings onEvent turns into report codes. TAG_REQ_S_VIDEO has no code there.
     */
    public static final String TAG_REQ = "REQ";
    public static final String TAG_REQ_S = "REQ.S";
    public static final String TAG_REQ_S_VIDEO = "REQ.S.Video";
    public static final String TAG_REQ_F = "REQ.F";


    public final String tagName;
    public AdLoadListener next;

    public AdLoadListener() {
        tagName = "";
    }

    public AdLoadListener(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Returns this so setup can be chained. It replaces any earlier next.
     */
    public AdLoadListener chain(AdLoadListener next) {
        this.next = next;
        return this;
    }

    /**
     * 广告加载失败通知
     *
     * @param from  来自哪个广告SDK
     * @param count 加载数量
     */
    public abstract void onFail(String from, int count, Exception e);

    /**
     * 广告加载成功通知
     *
     * @param from     来自哪个广告SDK
     * @param newModel 新加载的广告Model列表
     */
    public void onSuccess(String from, List<NativeAdData> newModel) {

    }

    @Override
    public void onReport(String from, String tag, int code, NativeAdData data) {

    }

    /**
     * Compares by identity, not equals. An unset owner matches only null.
     */
    public boolean isOwner(Object owner) {
        return this.owner == owner;
    }

    /**
     * onFail always runs on the main thread: at once when already there, otherwise posted, so it
     * runs after this returns.
     */
    public final void notifyFail(final String tagName, final int allCount, final Exception e) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            onFail(tagName, allCount, e);
        } else {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            onFail(tagName, allCount, e);
                        }
                    });
        }
    }

    /**
     * Same thread rule as notifyFail. The models list is passed on as it is, not copied.
     */
    public final void notifyLoaded(final String tagName, final List<NativeAdData> models, final JSONObject params) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            onLoadedInternal(tagName, models, params);
        } else {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadedInternal(tagName, models, params);
                        }
                    });
        }
    }

    public final void notifyEvent(final String from, final String eventTag, final String count) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            onEvent(from, eventTag, count);
        } else {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            onEvent(from, eventTag, count);
                        }
                    });
        }
    }


    /**
     * Stage to code: REQ gives -100, REQ.F gives -101, REQ.S gives -102. This happens only when
     * the listener has a tagName.
     */
    public void onEvent(String from, String eventTag, String count) {
        if (!TextUtils.isEmpty(tagName)) {
            if (TAG_REQ.equals(count)) {
                onReport(from, eventTag, -100, null);
            } else if (TAG_REQ_F.equals(count)) {
                onReport(from, eventTag, -101, null);
            } else if (TAG_REQ_S.equals(count)) {
                onReport(from, eventTag, -102, null);
            }
        }
        if (!TextUtils.isEmpty(tagValue)) {
            // the tag value is not reported here
        }
    }

    public void onLoadedInternal(String tagName, List<NativeAdData> models, JSONObject params) {
        // Tracking depends on this listener's own tagName. The tagName argument only names the
        // source given to onSuccess.
        if (!TextUtils.isEmpty(this.tagName)) {
            for (final NativeAdData m : models) {
                m.setReportTracker(this);
            }
        }
        onSuccess(tagName, models);
    }

    private String tagValue = "";

    public AdLoadListener setTagValue(String value) {
        this.tagValue = value;
        return this;
    }

    /**
     * 监听所有者
     */
    private Object owner;

    public void setOwner(Object owner) {
        this.owner = owner;
    }
}
