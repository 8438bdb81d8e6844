/*
 * Relays click-tracker events from a GDTV2NativeModel to the load callback held by its
 * LoadListener, reusing that listener's tag, module and channel.
 */
package com.solnevik.nad.gdt;

import ad.mix.AdCallback;
import ad.mix.NativeAdData;

public class ModelEventListener implements AdCallback {

    public final LoadListener loadListener;
    public final GDTV2NativeModel model;

    public ModelEventListener(LoadListener loadListener ,GDTV2NativeModel model) {
        this.loadListener = loadListener;
        this.model = model;
    }

    @Override
    public void onEvent(String tag, String source, int action, NativeAdData nativeAdData) {
        // Only actions 2 and 3 are forwarded, each with its own code and module source name; other
        // actions and a null callback are dropped, and the stored model is reported instead of
        // nativeAdData.
        if (loadListener.callback != null){
            if (action == 2) {
                loadListener.callback.report(loadListener.tag, GDTV2NativeAdModule.getFeedSourceName(loadListener.module), loadListener.config.getChannelOrDefault(), 2, model);

            } else if (action == 3) {
                loadListener.callback.report(loadListener.tag, GDTV2NativeAdModule.getVideoSourceName(loadListener.module), loadListener.config.getChannelOrDefault(),3,model);
            }
        }
    }
}
