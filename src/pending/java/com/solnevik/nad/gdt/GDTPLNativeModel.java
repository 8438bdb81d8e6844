/*
 * Wraps an express (template) native ad view as NativeAdData so the mixing layer can handle it
 * like other ads. The view already holds its full content, so createView returns it unchanged and
 * the text getters return empty strings. bindClickView renders the view and reports exposure, and
 * isSkippable tears it down.
 */
package com.solnevik.nad.gdt;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qq.e.ads.nativ.NativeExpressADView;

import ad.mix.NativeAdData;

/**
 * 广点通模板原生广告数据包装
 */
public class GDTPLNativeModel extends NativeAdData<NativeExpressADView> {


    public GDTPLNativeModel(String source, String tag, NativeExpressADView data) {
        super(source, true, tag, data);
    }

    @Override
    public View createView(Activity activity, View view) {
        // Both arguments are ignored; every call returns the same express view instance.
        return data;
    }

    @Override
    public Object reportExposure(View view) {
        Object adapter = super.reportExposure(view);
        // The flag is set only after the base report runs, and the base call's return value is
        // passed straight through.
        exposed =  true;
        return adapter;
    }

    @Override
    public String getMainTitle() {
        // The title is read from the data bound to the express view, unlike the empty text getters
        // below.
        return data.getBoundData().getTitle();
    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public boolean isNativeAd() {
        return false;
    }

    @Override
    public String getDescriptionText() {
        return "";
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String getDescText() {
        return "";
    }

    @Override
    public void bindClickView(View clickView, View.OnClickListener clickListener) {
        if (clickView != null) {
            // Touch listeners are removed from the container and from its child tagged ad_click.
            View ad_click = clickView.findViewWithTag("ad_click");
            if (null != ad_click) {
                ad_click.setOnTouchListener(null);
            }
            clickView.setOnTouchListener(null);
        }

        // Rendering happens at bind time, and exposure is reported right after, even when
        // clickView is null; clickListener is never used.
        data.render();
        reportExposure(clickView);

    }

    @Override
    public boolean isSkippable() {
        if (data != null) {
            Log.d("TAG-AD","destory");
            // The view is detached from its parent before destroy, and true is returned whether or
            // not data was null.
            ViewParent parent = data.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(data);
            }
            data.destroy();
        }
        return true;
    }
}
