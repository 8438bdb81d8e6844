// Stand-in for the ad layer's rewarded-video callback (see AdManager).
package ad.mix;

import com.alibaba.fastjson.JSONObject;

public interface RewardCallback {
    void onResult(boolean complete, boolean reward, JSONObject extra);
}
