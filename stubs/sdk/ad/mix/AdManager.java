// Stand-in for the app's ad layer over the ad SDKs (GDT, Pangle: an ad service, not served here):
// no rewarded video can be had, so every request is answered as "no ad".
package ad.mix;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Loads and shows a rewarded video of the platform's position; here never completed, never rewarded. */
    public void loadRewardAd(Activity activity, String platform, String appId, String posId, JSONObject extra, RewardCallback callback) {
        callback.onResult(false, false, null);
    }
}
