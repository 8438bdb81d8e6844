/*
 * Callbacks SplashAd makes to its host for dismissal, clicks, loaded data, reports, display and
 * errors.
 */
package ad.mix;

import org.json.JSONObject;

public interface SplashListener {

     void onDismiss();

     void onClick();

     void onLoaded(NativeAdData data, JSONObject o);

     void onReport(String platform, int event);

     void onAdShown();

     void onError(int reason);

}
