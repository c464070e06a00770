/*
 * Hands out ad slots in turn from an ordered list of entries, refusing duplicates and dropping
 * entries whose slot is no longer shown. add appends an entry whose index is its list position.
 * nextAd starts just after the entry it returned last (current) and moves forward to the next
 * valid one. pruneFor removes invalid entries and renumbers the rest so each index again equals
 * its position, which nextAd's current.index + 1 relies on. Every method except getInstance is
 * synchronized on the single INSTANCE.
 */
package com.garralia.sdk.ad.container;

import android.app.Activity;

import com.garralia.sdk.log.Logger;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.view.ad2.AdSlot2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CacheManager {

    static final CacheManager INSTANCE = new CacheManager();
    /**
     * Identity hashes of added slots, used only to refuse duplicates in add.
     */
    private final Map<Integer,Integer> addedKeys = new HashMap<>();
    /**
     * Entry chosen by the last nextAd call; null makes the next call start at position 0.
     */
    private volatile CacheEntry current = null;
    private final List<CacheEntry> entries = new ArrayList<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Example with three entries and current at index 2: the start index 3 is past the end, so it
     * wraps to 0. If entry 0 is invalid, it is skipped, and entry 1, if valid, is returned with
     * its refCount raised. The forward scan does not wrap, so running off the end leaves target
     * null, and only the fallback below can supply an ad. An empty list gives null, and the result
     * is cast unchecked to the caller's type.
     */
    public synchronized <T> T nextAd() {
        if (this.entries.size() == 0) {
            Logger.debug("ADCLCDSPTCHER", "exadlst ze0");
            return null;
        } else {
            boolean noCurrent = current == null;
            int index = noCurrent ? 0 : current.index + 1;
            Logger.debug("ADCLCDSPTCHER", "DPCH NXIDX = " + index);
            AdSlot2 target = null;
            if (index > this.entries.size() - 1) {
                index = 0;
            }
            boolean skipped = false;
            while (true) {
                if (index >= this.entries.size()) {
                    break;
                }
                CacheEntry entry = this.entries.get(index);
                boolean valid = entry.isValid();
                if (!valid) {
                    index++;
                    skipped = true;
                    continue;
                }
                current = entry;
                ++entry.refCount;
                target = entry.adView;
                Logger.debug("ADCLCDSPTCHER", "FD IDX = " + index);
                break;
            }
            if (skipped) {
                // A null activity prunes invalid entries of every activity and renumbers the
                // survivors, so indexes match positions again.
                this.pruneFor(null);
                if (target == null) {
                    // fall back to the first entry once invalid entries were pruned
                    CacheEntry first = entries.size() > 0 ? entries.get(0) : null;
                    if (first != null && first.isValid()) {
                        current = first;
                        target = first.adView;
                        Logger.debug("ADCLCDSPTCHER", "US FIST");
                    }
                }
            }
            return (T) target;
        }
    }

    /**
     * Returns false for null or for a slot whose identity hash was already added, and true after
     * appending; the new entry's index is its position at the end of the list.
     */
    public synchronized boolean add(final AdSlot2 ad) {
        if (ad == null) {
            return false;
        } else {
            int id = AdHelper.identityHash(ad);
            if (this.addedKeys.containsKey(id)) {
                Logger.debug("ADCLCDSPTCHER", "ADD EIT");
                return false;
            } else {
                CacheEntry entry = new CacheEntry();
                entry.adView = ad;
                entry.timestamp = System.currentTimeMillis();
                entry.index = this.entries.size();
                String message = "add ad string = " + ad.getSplashString();
                message = "adNode.index = " + entry.index;
                Logger.debug("ADCLCDSPTCHER", message);
                this.entries.add(entry);
                this.addedKeys.put(id, id);
                return true;
            }
        }
    }

    public synchronized void pruneFor(final Activity loading) {
        if (this.entries.size() > 0) {
            Logger.debug("ADCLCDSPTCHER", "RVUNIABLE ETR");
            List<CacheEntry> removable = new ArrayList<>();
            for (CacheEntry i : this.entries) {
                Activity slotActivity = i.adView.getActivity();
                // A null loading selects entries of every activity; otherwise, only entries whose
                // slot's activity has the same class name as loading are selected.
                boolean sameActivity = loading == null || slotActivity != null && (loading != null && slotActivity.getClass().getName().equals(loading.getClass().getName()));
                boolean valid = i.isValid();
                if (!valid && sameActivity) {
                    removable.add(i);
                }
            }
            if (removable.size() > 0) {
                String message = "WLRV SE = " + removable.size();
                // removeAll keeps the survivors in order, and the loop below renumbers them from
                // 0; removing position 1 of indexes 0, 1 and 2, for example, turns the old index 2
                // into 1.
                this.entries.removeAll(removable);
                if (this.entries.size() > 0) {
                    for (int i=0; i<this.entries.size(); i++) {
                        CacheEntry entry = this.entries.get(i);
                        entry.index = i;
                    }
                } else {
                    // With no entries left, nextAd restarts at position 0.
                    current = null;
                }
            }
            Logger.debug("ADCLCDSPTCHER", "RVUNIABLE FL SE = " + this.entries.size());
        }
        // current is cleared under the same invalid-and-same-activity rule, so the next nextAd
        // call starts from position 0.
        if (current != null) {
            Activity currentActivity = current.adView.getActivity();
            boolean sameActivity = loading == null || (currentActivity != null && ( loading != null && (currentActivity.getClass().getName().equals(loading.getClass().getName()))));
            boolean valid = current.isValid();
            if (!valid && sameActivity) {
                current = null;
            }
        }
    }

    /**
     * refCount counts how often nextAd's scan chose this entry; timestamp records when add created
     * it.
     */
    public static final class CacheEntry {
        public AdSlot2 adView;
        public long timestamp;
        public int index;
        public int refCount;

        /**
         * An entry is valid only while refCount and index are non-negative and AdHelper.hasView
         * reports the slot shown.
         */
        public final  boolean isValid() {
            AdSlot2 slot = this.adView;
            boolean shown = AdHelper.hasView(slot);
            return this.refCount >= 0 && this.index >= 0 && shown;
        }
    }
}
