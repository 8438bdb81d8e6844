package ad.mix;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Typed view over a JSON object; every getter returns its default when the object is null or lacks
 * the name.
 */
public class AdConfig {

    private JSONObject config = null;
    private String currentKey = "";
    private String currentChannel = "";
    private int clickCount = 0;

    public AdConfig(JSONObject o) {
        config = o;
        doParseKey();
    }

    // the key has the form "tag:channel" or just "channel"
    private void doParseKey() {
        String key = getKey();
        if (TextUtils.isEmpty(key)) {
            currentKey = "";
            currentChannel = "";
            return;
        }
        if (!key.contains(":")) {
            currentKey = "";
            currentChannel = key;
        } else {
            // Runs of colons count as one separator, so "a::b" gives tag "a". A key of only colons
            // gives no parts, and three or more parts leave both fields empty.
            String[] keys = key.split("[:]+");
            if (keys == null || keys.length < 1) {
                currentKey = "";
                currentChannel = "";
                return;
            }
            if (keys.length == 1) {
                currentKey = "";
                currentChannel = keys[0];
            } else if (keys.length == 2) {
                currentKey = keys[0];
                currentChannel = keys[1];
            }

        }

    }

    public static AdConfig from(JSONObject o) {
        if (o == null) {
            return null;
        }
        return new AdConfig(o);
    }

    public boolean isAutoRefresh() {
        return getBoolean("are", false);
    }

    /**
     * A negative limit blocks, zero means no limit and is not counted. Otherwise each call counts
     * as a click: with limit 2, calls return true, true, false until resetClickCount.
     */
    public boolean isUnderClickLimit() {
        int limit = getClickLimit();
        if (limit < 0) {
            return false;
        }
        if (limit == 0) {
            return true;
        }
        clickCount++;
        return clickCount <= limit;
    }

    /**
     * 最大允许广告点击次数
     */
    public int getClickLimit() {
        return getInt("frc", 0);
    }

    public boolean isStaticMode() {
        return getBoolean("st", false);
    }

    public boolean isDebugMode() {
        return getBoolean("sd", false);
    }

    public int getTimeout() {
        return getInt("tst", 10);
    }

    public int getTimeoutInterval() {
        return getInt("tsit", 12);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        if (config == null || !config.has(name)) {
            return defaultValue;
        }
        return config.optBoolean(name, defaultValue);
    }

    public int getInt(String name, int defaultValue) {
        if (config == null || !config.has(name)) {
            return defaultValue;
        }
        return config.optInt(name, defaultValue);
    }

    public String getKey() {
        return getString("key", null);
    }

    public String getTag() {
        return currentKey;
    }

    public AdConfig getImBp() {
        return AdConfig.from(config.optJSONObject("im_bp"));
    }

    public String getSdk() {
        return getString("sdk", null);
    }

    /**
     * Only channel "0" is replaced; an empty channel is returned as is.
     */
    public String getChannelOrDefault() {
        return "0".equalsIgnoreCase(currentChannel) ? "1211" : currentChannel;
    }

    public String getString(String name, String defaultValue) {
        if (config == null || !config.has(name)) {
            return defaultValue;
        }
        return config.optString(name, defaultValue);
    }

    public int getRefreshInterval() {
        return getInt("rit", 15);
    }

    public void resetClickCount() {
        clickCount = 0;
    }
}
