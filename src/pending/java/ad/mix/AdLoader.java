package ad.mix;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.nad.MixNativeAdModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the ads of one slot, either one source after another or
 * split over the sources by weight.
 */
public class AdLoader extends AdLoadListener {

    /**
     * Stands in when the callback is null, so listener is never null after construction.
     */
    public static AdDrawListener EMPTY_LISTENER = new AdDrawListener() {
        @Override
        public void onError(AdLoadError e) {

        }

        @Override
        public void onLoaded(AdParams config, List<NativeAdData> models) {

        }
    };
    private AdManager adManager;
    private String key;
    private AdParams slotConfig;
    private AdDrawListener listener;
    private Activity activity;
    private JSONObject extras;

    public boolean weighted = false;
    private int totalWeight = 0;
    private AdPlan plan;
    private AdQueue queue;
    private int totalCount = 0;
    // 按权重加载时还没有结果的来源数
    private int weightedPending = 0;
    public List<NativeAdData> loadedAds = null;
    private JSONObject requestExtras;

    public AdLoader(AdManager adManager, Activity activity, String key, AdParams slotConfig, AdDrawListener callback) {
        this(adManager, activity, key, slotConfig, callback, null);
    }

    public AdLoader(AdManager adManager, Activity activity, String key, AdParams slotConfig, final AdDrawListener callback, JSONObject extras) {
        this.adManager = adManager;
        this.key = key;
        this.slotConfig = slotConfig;
        this.totalCount = slotConfig.getCount();
        this.listener = callback;
        if (listener == null) {
            listener = EMPTY_LISTENER;
        }
        plan = this.slotConfig.getPlan();
        this.weighted = this.slotConfig.isWeighted();
        this.extras = this.slotConfig.getExtras();
        queue = plan.getQueue();
        totalWeight = plan.getTotalWeight();
        this.activity = activity;
        this.requestExtras = extras;
    }

    private void loadTag(final String tag, final int needCount) {
        // A usable tag maps, through the slot's extras, to exactly two parts. Both are passed to
        // loadAds.
        String[] items = TagCodec.parse(extras.getString(tag));

        if (TextUtils.isEmpty(tag) || items == null || items.length != 2) {
            AdLogger.error("加载广告失败 原因:配置的Key有错! tag:%s  key:%s", tag, key);
            // Failures here call onFail synchronously. In sequential mode the next source is tried
            // inside this same call.
            onFail(tag, needCount, null);
            return;
        }
        AdSource module = AdManager.getModule(tag, false);
        if (module == null) {
            onFail(tag, needCount, null);
            return;
        }

        if (module instanceof MixNativeAdModule) {
            // A MixNativeAdModule gets the whole extras as a JSON string where other modules get
            // the tag.
            module.loadAds(activity, items[0], items[1], extras.toJSONString(), needCount, this, requestExtras);
        } else {
            module.loadAds(activity, items[0], items[1], tag, needCount, this, requestExtras);
        }
    }

    private void loadBatch() {
        // Reset so each start begins again from the first source with the full count.
        queue.reset();
        loadNext(totalCount);
    }

    private void loadWeighted() {

        int sum = 0;
        // 1 是循环本身：所有来源都发出后才可能全部失败
        weightedPending = 1;
        for (int i = 0; i < queue.size(); i++) {
            AdQueue.Item tag = queue.get(i);
            if (!AdManager.isModuleEnabled(tag.tag)) {
                continue;
            }
            // Weights 1 and 1 with count 3 round to 2 and 2. The sum 4 exceeds 3, so the second
            // source is cut to 1.
            int nodeCount = (int) Math.round(tag.weight * 1f / totalWeight * totalCount);
            sum += nodeCount;
            if (sum > totalCount) {
                nodeCount -= (sum - totalCount);
            }
            nodeCount = Math.max(0, nodeCount);
            if (nodeCount < 1) {
                continue;
            }
            AdLogger.debug("加载Mix广告 : tag:%s  lc:%d", tag.tag, nodeCount);
            // Counted before loadTag, since that may fail synchronously and decrement
            // weightedPending at once.
            weightedPending++;
            loadTag(tag.tag, nodeCount);
        }
        // Reaches 0 here only when no source was started. The error then carries the slot key.
        if (--weightedPending == 0) {
            listener.onError(new AdLoadError(key, null));
        }
    }

    private void loadNext(int needCount) {
        // Returns without calling the listener.
        if (queue.isFinished()) {
            return;
        }
        loadTag(queue.next(), needCount);
    }

    public void start() {
        // Each start replaces the ads gathered by an earlier run.
        loadedAds = new ArrayList<>();
        if (weighted) {
            loadWeighted();
        } else {
            loadBatch();
        }
    }

    @Override
    public void onEvent(String from, String eventTag, String count) {
        if (listener != null) {
            listener.onEvent(from, eventTag, count);
        }
    }

    @Override
    public void onFail(String from, int nodeCount, Exception e) {
        AdLogger.error("tag:%s,onAdLoadedFail", from);

        if (e != null) {
            e.printStackTrace();
        }
        // 顺序加载的最后一个来源、或按权重加载的全部来源都失败了
        if (weighted ? --weightedPending == 0 : queue.isFinished()) {
            // The error names the last source that failed, not the slot key.
            listener.onError(new AdLoadError(from, e));
            return;
        }

        if (!weighted) {
            // In sequential mode the next source gets the failed source's count, which is the full
            // totalCount.
            loadNext(nodeCount);
        }

    }

    public static void filterAds(List<NativeAdData> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        //过滤素材
        Iterator<NativeAdData> iter = data.iterator();
        while (iter.hasNext()) {
            int type = iter.next().adType;

            // Removes, in place, every ad whose adType is above 3, except 30.
            if (!(type <= 3 || type == 30)) {
                iter.remove();
            }
        }
    }

    @Override
    public void onSuccess(String from, List<NativeAdData> newModel) {

        // newModel itself is filtered, so the callbacks below may get an empty list.
        filterAds(newModel);

        if (loadedAds == null) {
            loadedAds = new ArrayList<>();
        }
        loadedAds.addAll(newModel);

        if (weighted) {
            // In weighted mode all ads so far are re-sorted after every batch. Sequential mode
            // keeps arrival order.
            sortByPrice(loadedAds);
        }

        // setAds gets the whole accumulated list, the same object each time. The callbacks get
        // only this batch.
        slotConfig.setAds(loadedAds);
        // onSlotLoaded runs first, so trackers are attached before onLoaded sees the ads.
        listener.onSlotLoaded(slotConfig, newModel);
        listener.onLoaded(slotConfig, newModel);
    }

    private void sortByPrice(List<NativeAdData> loadedAds) {
        Collections.sort(loadedAds, new Comparator<NativeAdData>() {
            @Override
            public int compare(NativeAdData o1, NativeAdData o2) {
                int result = AdLoader.this.queue.compare(o1.getSortKey(), o2.getSortKey());

                return result;
            }
        });

    }

}
