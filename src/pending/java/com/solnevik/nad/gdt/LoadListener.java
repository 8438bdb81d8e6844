/*
 * Turns a unified native ad load result into a model for the mixing layer. On success only the
 * first ad in the list is wrapped, given a ModelEventListener as its click tracker, bound into the
 * container through the module and reported with code -102. A null or empty list, or any exception
 * along that path, goes to onNoAD.
 */
package com.solnevik.nad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import ad.mix.AdConfig;
import ad.mix.AdManager;

import java.util.List;

public class LoadListener implements NativeADUnifiedListener {
    public final GDTV2NativeAdModule module;
    public final ViewGroup container;
    public final AdConfig config;
    public final AdManager.Listener callback;
    public final String tag;
    public final Activity activity;

    /**
     * slot is kept as tag, the key for every report made here and by ModelEventListener.
     */
    public LoadListener(GDTV2NativeAdModule module, AdConfig config, AdManager.Listener callback, String slot, ViewGroup container, Activity activity) {
        this.module = module;
        this.config = config;
        this.callback = callback;
        this.tag = slot;
        this.container = container;
        this.activity = activity;
    }

    @Override
    public void onADLoaded(List<com.qq.e.ads.nativ.NativeUnifiedADData> list) {
        if (list != null && list.size() >= 1) {
            NativeUnifiedADData data = list.get(0);
            try {
                final GDTV2NativeModel model = new GDTV2NativeModel(GDTV2NativeAdModule.getNativeSourceName(module), config.getChannelOrDefault(), data);
                model.setClickTracker(new ModelEventListener(this, model));
                GDTV2NativeAdModule.bindToContainer(module,container,activity, model);
                callback.report(tag, GDTV2NativeAdModule.getLoadedSourceName(module), config.getChannelOrDefault(),-102, model);
            } catch (Exception err) {
                // An exception while wrapping, binding or reporting is treated as no ad, so the
                // callback still gets a failure.
                onNoAD(null);
            }
        } else {
            onNoAD(null);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // Every no-ad path signals fail(-100) and then reports -101 with no model; adError is not
        // read, so the SDK's error detail is not passed on.
        callback.fail(-100);
        callback.report(tag, GDTV2NativeAdModule.getFailedSourceName(module), config.getChannelOrDefault(), -101, null);
    }


}
