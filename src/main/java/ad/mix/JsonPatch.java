package ad.mix;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.LinkedList;
import java.util.List;

public class JsonPatch {


    /**
     * merge convention<br>
     * {@code
     * 1. if the field exist , update it<br>
     * 2. if the patches's field not exist in source , add it<br>
     *
     * }
     */
    public static void mergePatch(JSONObject patchs, JSONObject source) {
        if (patchs == null || patchs.isEmpty()) {
            return;
        }

        for (String key : patchs.keySet()) {
            Object val = patchs.get(key);
            // Objects and arrays merge in place only when the source already holds a value under
            // the key. Otherwise the patch value replaces or adds the entry.
            if (val instanceof JSONObject && source.get(key) != null) {
                mergePatch((JSONObject) val, source.getJSONObject(key));
            } else if (val instanceof JSONArray && source.get(key) != null) {
                mergePatchArray((JSONArray) val, source.getJSONArray(key));
            } else {
                source.put(key, patchs.get(key));
            }
        }


    }

    private static void mergePatchArray(JSONArray patchs, JSONArray source) {

        List<Object> removed = new LinkedList<>();
        // An empty patch array empties the source array.
        if (patchs.isEmpty()) {
            source.clear();
            return;
        }
        for (int i = 0; i < patchs.size(); i++) {
            Object s = patchs.get(i);
            if (source.size() <= i) {
                source.add(s);
            } else {
                // A null marks the source element for removal. Removal waits until the loop ends
                // so indices stay aligned. removeAll drops every equal element: source [1,2,3]
                // with patch [null,5] becomes [5,3].
                if (s == null) {
                    removed.add(source.get(i));
                } else if (s instanceof JSONObject) {
                    mergePatch(((JSONObject) s), source.getJSONObject(i));
                } else if (s instanceof JSONArray) {
                    mergePatchArray(((JSONArray) s), source.getJSONArray(i));
                } else {
                    source.set(i, s);
                }

            }
        }

        if (!removed.isEmpty()) {
            source.removeAll(removed);
        }


    }


    /**
     * Parses the JSON and applies the first entry of its "patch" array whose
     * time range ("b" to "e", as yyyyMMddkkmmss) contains the current time.
     */
    public static JSONObject parsePatched(String result) {

        try {
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject config = JSON.parseObject(result, Feature.OrderedField);


            // The fourteen-digit time stamp compares numerically in the same order as time.
            Long current = Long.parseLong(DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString());
            JSONArray patchArray = config.getJSONArray("patch");

            if (patchArray == null || patchArray.isEmpty()) {
                return JSON.parseObject(result, Feature.OrderedField);
            }

            for (int i = 0; i < patchArray.size(); i++) {
                JSONObject patch = patchArray.getJSONObject(i);
                long b = patch.getLongValue("b");
                long e = patch.getLongValue("e");

                // Without "c" the entry itself is the patch, so "b" and "e" are removed first to
                // keep them out of config.
                JSONObject merge = patch.getJSONObject("c");

                if (merge == null) {
                    merge = patch;
                }

                // Bounds are inclusive and a missing bound reads as 0. Only the first matching
                // entry applies.
                if (current >= b && current <= e && !merge.isEmpty()) {
                    patch.remove("b");
                    patch.remove("e");
                    mergePatch(merge, config);

                    return config;
                }
            }
        } catch (Throwable e) {

        }
        return JSON.parseObject(result, Feature.OrderedField);
    }
}
