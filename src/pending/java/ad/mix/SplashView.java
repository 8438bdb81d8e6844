/*
 * Contract for a splash view that holds one NativeAdData, shows it and dismisses it.
 */
package ad.mix;

public interface SplashView {
     void show();

     void dismiss();

     void setAd(NativeAdData data);

     boolean hasShown();

}
