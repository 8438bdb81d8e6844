/*
 * Receives a platform's list of native ads on success, or an error code.
 */
package ad.mix;

import java.util.List;

public interface AdLoadCallback {
     void onLoaded(String platform, List<NativeAdData> found);

     void onError(String platform, int error);
}
