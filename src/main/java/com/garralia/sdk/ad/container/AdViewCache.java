/*
 * Keeps ad slot objects in LRU buckets grouped by request code id, keyed by the identity hash of
 * each slot's view, and lets callers look them up, recycle them and drop them. cacheView fills the
 * map, remembers the newest slot through a weak reference and, on its first call, registers a
 * lifecycle listener. From then on, activity close and resume events call closeMatching to purge
 * entries and ask CacheManager to prune its own list. Every lookup walks all buckets through
 * CacheIterator, which yields END items for empty buckets that each loop skips. AdSlot2.DEFAULT
 * serves as the "no slot" result, and cacheView never stores it.
 */
package com.garralia.sdk.ad.container;

import android.app.Activity;
import android.text.TextUtils;
import android.util.LruCache;

import com.garralia.sdk.base.cache.CacheBucket;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.recycle.AdFormat;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.view.ad2.AbstractAdView;
import com.garralia.sdk.view.ad2.AdFilter;
import com.garralia.sdk.view.ad2.AdSlot2;
import com.garralia.sdk.ad.lifecycle.LifecycleDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static and shared process-wide: the map is a ConcurrentHashMap and the registration
 * flag is atomic, while lastView and callback are plain static fields.
 */
public final class AdViewCache {

    /**
     * Flips to true once, in cacheView, so the lifecycle listener is added a single time however
     * many threads cache views.
     */
    static AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * Maps a request's code id to its bucket; each bucket's LruCache maps a view identity hash to
     * the slot that owns that view.
     */
    static final ConcurrentHashMap<String, CacheBucket<Integer, AdSlot2>> cachesByCodeId = new ConcurrentHashMap<>();
    /**
     * Weak so the cache does not keep the newest slot alive; getLast turns a cleared or unset
     * reference into AdSlot2.DEFAULT.
     */
    static WeakReference<AdSlot2> lastView;
    /**
     * Receiver for forwardView; setCallback stores AdFilter.NONE in place of null.
     */
    static AdFilter callback;

    static final LifecycleDispatcher.ActivityEventHandler lifecycleListener = new LifecycleDispatcher.ActivityEventHandler() {
        @Override
        public final void handleActivity(LifecycleDispatcher.LifecycleAccessor accessor,final Activity activity) throws STTException {
            AdFormat state = accessor.getLifecycle();
            // A completed close purges sentinel and recycled slots (mask 3 = bits 1 and 2). A
            // resume purges slots whose activity has the resumed activity's class name (mask 4),
            // then prunes CacheManager's entries for that activity.
            boolean closed = state.event == AdFormat.Event.CLOSE && state.phase == AdFormat.Phase.COMPLETE;
            if (closed) {
                AdViewCache.closeMatching(3, activity);
            } else if (accessor.isResumed()) {
                AdViewCache.closeMatching(4, activity);
                CacheManager.getInstance().pruneFor(activity);
            }
        }
    };

    /**
     * Passing null installs AdFilter.NONE; the method always returns true.
     */
    public static boolean setCallback(final AdFilter cb) {
        callback = cb == null ? AdFilter.NONE : cb;
        return true;
    }

    public static void cacheView(final AdSlot2 adView) {
        // The DEFAULT sentinel is ignored, so it never becomes lastView nor enters a bucket.
        if (adView == AdSlot2.DEFAULT) return;
        lastView = new WeakReference<>(adView);
        String codeId = adView.getRequest().request.codeId;
        // Uses get, then putIfAbsent: if two threads create a bucket for the same code id at once,
        // the loser adopts the winner's bucket, so no entry lands in a bucket that is not in the
        // map.
        CacheBucket cache = cachesByCodeId.get(codeId);
        if (cache == null) {
            cache = new CacheBucket<Integer, AdSlot2>((byte) 0);
            CacheBucket existing = cachesByCodeId.putIfAbsent(codeId, cache);
            if (existing != null) cache = existing;
        }
        // The key is AdHelper.identityHash of the slot's view, not of the slot, so caching another
        // slot with the same view under this code id replaces the earlier one in the LruCache.
        Integer viewHash = AdHelper.identityHash(adView.getView());
        cache.cache.put(viewHash, adView);
        StringBuilder builder = new StringBuilder("mgretr cid = ").append(codeId).append(" , oidc = ").append(viewHash).append(",  lccdz = ");
        LruCache lruCache = cache.cache;
        String message = builder.append(lruCache == null ? 0 : lruCache.size()).toString();
        Logger.debug("DAVMGR", message);
        // compareAndSet succeeds only for the first caller, so the listener is registered once per
        // process.
        if (registered.compareAndSet(false, true)) {
            LifecycleDispatcher.addListener(lifecycleListener);
        }
    }

    /**
     * Recycles slots that share adView's slot id: first the remembered last slot if it matches and
     * is not yet recycled, then the first cached slot with that id, which is also removed from its
     * bucket. adView itself is only read for its slot id, and an empty slot id makes the call do
     * nothing.
     */
    public static void recycleView(final AdSlot2 adView) {
        if (adView == AdSlot2.DEFAULT) return;
        String slotId = adView.getSlotId();
        if (!TextUtils.isEmpty(slotId)) {
            AdSlot2 last = getLast();
            // Matching is by slot id equality; an already recycled last slot is skipped.
            if (last != AdSlot2.DEFAULT && slotId.equals(last.getSlotId()) && !last.isRecycled()) {
                last.recycle();
                Logger.debug("abcrcycler", "reed lexpref");
            } else {
                Logger.debug("abcrcycler", "lexpref reed");
            }
            AdSlot2 result = AdSlot2.DEFAULT;
            if (!TextUtils.isEmpty(slotId)) {
                // The scan stops at the first entry whose slot id matches, so at most one cached
                // slot is removed and recycled per call.
                CacheIterator<Integer, AdSlot2> iterator = CacheIterator.of(cachesByCodeId);
                while (iterator.hasNext()) {
                    CacheIterator.Item<Integer, AdSlot2> item = iterator.next();
                    if (item.isEnd()) {
                        continue;
                    }
                    AdSlot2 candidate = item.value;
                    if (candidate == null || !slotId.equals(candidate.getSlotId())) {
                        continue;
                    }
                    Integer key = item.key;
                    if (key != null) {
                        Logger.debug("DAVMGR", "gandroveccadv rmveit");
                        // Removing from the bucket during the walk is fine because CacheIterator
                        // iterates a snapshot of each bucket.
                        item.bucket.remove(key);
                        result = candidate;
                    }
                    break;
                }
            }
            Logger.debug("abcrcycler", "ccesze = " + cachesByCodeId.size());
            String message;
            if (result != AdSlot2.DEFAULT) {
                message = "reedfmcce adviews , avext reed = " + result.isRecycled();
                Logger.debug("abcrcycler", message);
                result.recycle();
            } else {
                Logger.debug("abcrcycler", "reed adviews");
            }
            // Logs every remaining entry once the removal is done.
            AdViewCache.logCacheState();
        }
    }

    /**
     * Builds one JSON object per live cached slot with its key, code id, view, shown flag,
     * activity class name, active state and tag string; a recycled slot gives an object holding
     * only item = recycled. Empty-bucket markers and null values are not added to the array. Any
     * exception ends the walk, and the objects built so far are returned.
     */
    public static JSONArray dumpToJson() {
        ConcurrentHashMap<String, CacheBucket<Integer, AdSlot2>> map = cachesByCodeId;
        String message = "dump2Json enter , adViewCacheMapping.size = " + map.size();
        JSONArray array = new JSONArray();
        try {
            CacheIterator<Integer, AdSlot2> iterator = CacheIterator.of(map);
            while (iterator.hasNext()) {
                JSONObject object = new JSONObject();
                CacheIterator.Item<Integer, AdSlot2> item = iterator.next();
                if (item.isEnd()) {
                    object.put("item", "empty");
                    continue;
                }
                Integer viewObjectCode = item.key;
                String codeId = item.cacheId;
                AdSlot2 adView = item.value;
                if (adView == null) {
                    object.put("item", "null");
                    continue;
                }
                if (adView != null) {
                    if (adView.isRecycled()) {
                        object.put("item", "recycled");
                    } else {
                        String tag = adView.getTagString();
                        object.put("viewObjectCode", viewObjectCode);
                        object.put("codeId", codeId);
                        object.put("view", adView.getView().toString());
                        boolean shown = AdHelper.hasView(adView);
                        object.put("isShown", shown);
                        object.put("activity", adView.getActivity().getClass().getName());
                        object.put("isInstall", adView.getAdState().isActive());
                        object.put("adString", tag);
                    }
                }
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Writes the bucket count, then one debug line per cached entry, skipping empty-bucket
     * markers.
     */
    private static void logCacheState() {
        ConcurrentHashMap<String, CacheBucket<Integer, AdSlot2>> map = cachesByCodeId;
        String message = "dpccadviews etrsize = " + map.size();
        Logger.debug("DAVMGR", message);
        CacheIterator<Integer, AdSlot2> iterator = CacheIterator.of(map);
        while (iterator.hasNext()) {
            CacheIterator.Item<Integer, AdSlot2> item = iterator.next();
            if (item.isEnd()) continue;
            String codeId = item.cacheId;
            AdSlot2 adView = item.value;
            if (adView == null) {
                message = "advnull , cid = " + codeId;
                Logger.debug("DAVMGR", message);
            } else if (adView != null) {
                if (adView.isRecycled()) {
                    Logger.debug("DAVMGR", "cedadv reed");
                } else {
                    message = "cedadv = " + adView.isRecycled() + ", adv = " + adView.getTagString();
                    Logger.debug("DAVMGR", message);
                }
            }
        }
    }

    /**
     * Hands the slot to whatever filter setCallback installed; the filter's boolean result is
     * discarded.
     */
    public static void forwardView(final AdSlot2 ad) {
        callback.accepts(ad);
    }

    /**
     * Returns the first cached slot that AdHelper.hasView reports shown and whose rectangle from
     * av.getViewRect contains point def, or null (not DEFAULT) when none does. For example, def
     * (10, 20) matches a shown slot whose rectangle spans (0, 0) to (100, 100). Order follows map
     * iteration, then each bucket's snapshot order, so with overlapping shown slots the winner
     * depends on that order.
     */
    public static AdSlot2 findMatch(final AbstractAdView av,final IntPoint def) {
        AdSlot2 result = null;
        ConcurrentHashMap<String, CacheBucket<Integer, AdSlot2>> map = cachesByCodeId;
        Logger.debug("DAVMGR", "fdvw etr ccsze = " + map.size());
        for (CacheIterator<Integer, AdSlot2> iterator = CacheIterator.of(map); iterator.hasNext();) {
            CacheIterator.Item<Integer, AdSlot2> item = iterator.next();
            if (item.isEnd()) continue;
            String codeId = item.cacheId;
            result = item.value;
            if (result == null) {
                String message = "advecid = " + codeId;
                Logger.debug("DAVMGR", message);
            } else {
                boolean shown = AdHelper.hasView(result);
                String message = "iswn = " + shown + " , avext = " + result.getTagString();
                Logger.debug("DAVMGR", message);
                if (shown && av.getViewRect(result).contains(def.x, def.y)) {
                    message = "fnd avext = " + result.getTagString();
                    Logger.debug("DAVMGR", message);
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Drops the whole bucket for req.codeId: evictAll empties its LruCache, then the mapping is
     * removed. A null request or an unknown code id changes nothing.
     */
    public static void evictRequest(AdRequest req) {
        if (req == null) return;
        ConcurrentHashMap<String, CacheBucket<Integer, AdSlot2>> map = cachesByCodeId;
        if (map.size() > 0) {
            String codeId = req.codeId;
            CacheBucket bucket = map.get(codeId);
            if (bucket != null) {
                bucket.cache.evictAll();
                map.remove(codeId);
                Logger.debug("DAVMGR", "reed adreq's caeviws");
            }
        }
        String message = "casie = " + map.size();
        Logger.debug("DAVMGR", message);
    }

    /**
     * Never returns null: an unset or garbage-collected reference yields AdSlot2.DEFAULT.
     */
    public static AdSlot2 getLast() {
        if (lastView != null) {
            AdSlot2 last = lastView.get();
            if (last != null) {
                return last;
            }
        }
        return AdSlot2.DEFAULT;
    }

    /**
     * Removes the cached slots selected by the bit mask closeType. Bit 1 picks the DEFAULT
     * sentinel, bit 2 picks recycled slots, and bit 4 picks slots whose activity has the same
     * class name as loading. Matches are gathered during the walk and removed afterwards, then the
     * remaining cache is logged.
     */
    static void closeMatching(final int closeType, final Activity loading) {
        String message = "tcdry etr , dtrytpes = " + closeType;
        Logger.debug("DAVMGR", message);
        ConcurrentHashMap<String, CacheBucket<Integer, AdSlot2>> map = cachesByCodeId;
        CacheIterator<Integer,AdSlot2> iterator = CacheIterator.of(map);
        List<CacheIterator.Item<Integer, AdSlot2>> matches = new ArrayList<>();
        while (iterator.hasNext()) {
            CacheIterator.Item<Integer,AdSlot2> item = iterator.next();
            if (item.isEnd()) continue;
            AdSlot2 adView = item.value;
            if (adView == null) continue;
            // A slot taken by bit 1 is not tested against bits 2 and 4.
            if ((closeType & 1) != 0 && adView==AdSlot2.DEFAULT) {
                matches.add(item);
                Logger.debug("DAVMGR", "tcdry1");
            } else {
                if ((closeType & 2) != 0) {
                    boolean recycled = adView.isRecycled();
                    if (recycled) {
                        matches.add(item);
                        Logger.debug("DAVMGR", "tcdry2");
                    }
                }
                if ((closeType & 4) != 0) {
                    Activity activity = adView.getActivity();
                    // Compares class names, not instances, so slots of an earlier instance of the
                    // same activity class also match; loading must be non-null whenever bit 4 is
                    // set.
                    if (activity != null && activity.getClass().getName().equals(loading.getClass().getName())) {
                        matches.add(item);
                        Logger.debug("DAVMGR", "tcdry3");
                    }
                }
            }
        }
        int size = matches.size();
        message = "tcdry4 wrs = " + size;
        Logger.debug("DAVMGR", message);
        if (size > 0) {
            int index = 0;
            while (index < matches.size()) {
                CacheIterator.Item<Integer, AdSlot2> item = matches.get(index);
                // END markers never enter the list, since the walk skips them, so this check
                // always passes.
                if (!item.isEnd()) {
                    Integer key = item.key;
                    AdSlot2 adView = item.value;
                    item.bucket.remove(key);
                    message = "tcdry rv = " + key + " , adv = " + adView.getTagString();
                    Logger.debug("DAVMGR", message);
                }
                ++index;
            }
            AdViewCache.logCacheState();
        }
    }

    public static void clear() {
    }

    /**
     * Returns the first cached slot that AdHelper.hasView reports shown, walking in the same order
     * as findMatch, or AdSlot2.DEFAULT when none is.
     */
    public static AdSlot2 findShown() {
        for (CacheIterator<Integer,AdSlot2> iterator = CacheIterator.of(cachesByCodeId); iterator.hasNext();) {
            CacheIterator.Item<Integer, AdSlot2> item = iterator.next();
            if (!item.isEnd()) {
                AdSlot2 adView = item.value;
                if (adView != null && AdHelper.hasView(adView)) {
                    return adView;
                }
            }
        }
        return AdSlot2.DEFAULT;
    }
}
