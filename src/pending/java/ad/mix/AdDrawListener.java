package ad.mix;

import android.text.TextUtils;

import java.util.List;

public abstract class AdDrawListener implements AdCallback {

    public final String tagName;
    private String eventTag = "";

    /**
     * With no tag, onSlotLoaded attaches no tracker and onEvent sends no report codes.
     */
    public AdDrawListener() {
        this.tagName = "";
    }

    /**
     * An identity check. An unset owner matches only null.
     */
    public boolean isOwner(Object owner) {
        return this.owner == owner;
    }
    /**
     * 当广告加载失败时
     */
    public abstract void onError(AdLoadError e);

    public abstract void onLoaded(AdParams config, List<NativeAdData> models);


    public void onSlotLoaded(AdParams config, List<NativeAdData> models) {
        if (!TextUtils.isEmpty(tagName)) {
            for (final NativeAdData m : models) {
                m.setReportTracker(this);
            }
        }

    }

    public void onBatch(List<AdParams> batch) {
    }

    /**
     * count holds the stage string. The codes are the same as in AdLoadListener.onEvent.
     */
    public void onEvent(String from, String eventTag, String count) {
        if (!TextUtils.isEmpty(tagName)) {
            if (AdLoadListener.TAG_REQ.equals(count)) {
                onReport(from, eventTag, -100, null);
            } else if (AdLoadListener.TAG_REQ_F.equals(count)) {
                onReport(from, eventTag, -101, null);
            } else if (AdLoadListener.TAG_REQ_S.equals(count)) {
                onReport(from, eventTag, -102, null);
            }
        }
        // this.eventTag is the listener's own tag from setEventTag. The parameter is the event's
        // tag, passed on.
        if (!TextUtils.isEmpty(this.eventTag)) {
            AdManager.reportEvent(this.eventTag, eventTag, from, count);
        }
    }

    @Override
    public void onReport(String from, String tag, int code, NativeAdData data) {

    }



    public AdDrawListener setEventTag(String tag) {
        this.eventTag = tag;
        return this;
    }

    /**
     * 监听所有者
     */
    private Object owner;



    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public AdDrawListener(String tagName) {
        this.tagName = tagName;
    }
}
