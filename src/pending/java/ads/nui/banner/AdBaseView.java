/*
 * An abstract FrameLayout base for native ad views that holds the bound ad data, its click
 * callback and display params. setAdData lets the subclass render through bindAd, then calls
 * rebind. rebind registers the click tracker and click area only after attachment, and
 * onAttachedToWindow runs that deferred rebind on first attach. Visibility changes are reported to
 * the ad data, and a non-zero getRatio fixes the measured height.
 */
package ads.nui.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.solnevik.nui.R;

import ad.mix.AdCallback;
import ad.mix.AdDisplayUtils;
import ad.mix.AdParams;
import ad.mix.NativeAdData;

import ads.nui.model.AdStyle;

public abstract class AdBaseView extends FrameLayout {
    public AdCallback adCallback;
    public AdParams params;
    public NativeAdData adData;
    public boolean attached = false;
    public boolean autoAspect = false;
    private boolean needBindClick = true;

    public AdBaseView(Context context) {
        super(context);
    }

    /**
     * 绑定数据
     * @param ad
     */
    public abstract void bindAd(NativeAdData ad);

    public abstract AdBaseView applyStyle(AdStyle style);

    public AdBaseView setAdCallback(AdCallback callback) {
        this.adCallback = callback;
        // Data that is already bound gets the new callback at once; otherwise setAdData passes it
        // on later through rebind.
        if (adData != null) {
            adData.setClickTracker(callback);
        }
        return this;
    }

    public void setCallbackTag(String tag) {
    }

    public void rebind() {
        if (!attached) return;
        if (adData == null) return;
        adData.setClickTracker(adCallback);
        tryBindClick(adData);
    }

    public void tryBindClick(NativeAdData ad) {
        if (!needBindClick) {
            return;
        }

        bindClickArea(ad);
    }

    public void bindClickArea(NativeAdData ad) {
        // A child with id nui_ad_click narrows the clickable area; without one the whole view is
        // bound.
        View view = findViewById(R.id.nui_ad_click);
        if (view == null) view = this;
        ad.bindView(view);
    }

    public void hideClose() {
    }

    public void setAdData(NativeAdData nativeAdData) {
        if (nativeAdData == null) return;
        // The previous ad's click binding is released only when a different object replaces it, so
        // setting the same data again keeps its binding.
        if (adData != null && nativeAdData != adData) {
            adData.unbindClickView();
        }

        adData = nativeAdData;
        bindAd(nativeAdData);
        // A callback already set on the view takes priority; the one on the ad data is adopted
        // only when none is set.
        if(adCallback==null&&adData.getClickTracker()!=null){
            adCallback=adData.getClickTracker();
        }
        rebind();
    }

    public float getRatio() {
        return 0;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            rebind();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = getRatio();
        if (ratio != 0) {
            // The height is forced to exactly the content width times the ratio, rounded down. For
            // example, width 1080 with 20 px padding on each side and ratio 0.5 gives floor(1040 *
            // 0.5) = 520. Vertical padding is not added.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (Math.floor((MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) * (ratio))), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (adData != null) {

            adData.reportEvent(visibility == VISIBLE ? -2 : -1);
        }
    }

    /**
     * 设置自动根据比例适配
     */
    public void setAutoAspect(boolean autoAspect) {
        this.autoAspect = autoAspect;
    }

    /**
     * 是否需要绑定点击
     * @param needBindClick
     */
    public void setNeedBindClick(boolean needBindClick){
        this.needBindClick = needBindClick;
    }

    public void setParams(AdParams params){
        this.params = params;
    }

    @Override
    public void setVisibility(int visibility) {
        // While AdDisplayUtils reports locked, visibility requests are dropped, not deferred.
        if(AdDisplayUtils.isLocked()){
            return;
        }
        super.setVisibility(visibility);
    }

}
