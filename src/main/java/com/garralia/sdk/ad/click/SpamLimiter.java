/*
 * Implements AdRecordStore with one in-memory counter per request code id. The counters live in a
 * concurrent map, so merges from several threads don't lose counts. markDisplayed increments a
 * counter, while isRecorded and getCount read it. Expiry is always false, and getRecord returns
 * RANK_11 for every response.
 */
package com.garralia.sdk.ad.click;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ad.model.AdSourceRank;
import com.garralia.sdk.service.ServiceBase;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's record of requests and their displays. It limits nothing: every response
 * gets {@link AdSourceRank#RANK_11}, which lets it through.
 */
public final class SpamLimiter extends ServiceBase implements AdRecordStore {
    private final ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<>();

    public SpamLimiter() {
        super(AdRecordStore.class);
    }

    /**
     * A null response, or a response with a null request, maps to the empty key, so all such calls
     * share one counter.
     */
    private static String key(AdResponse response) {
        return response == null || response.request == null ? "" : response.request.codeId;
    }

    @Override
    public boolean isRecorded(AdResponse response) {
        return counts.containsKey(key(response));
    }

    @Override
    public boolean isRecordedFor(AdResponse response, String token) {
        // The token is ignored: a response recorded once counts as recorded for every token.
        return isRecorded(response);
    }

    @Override
    public boolean isExpired(AdResponse response) {
        return false;
    }

    @Override
    public boolean isExpiredFor(AdResponse response, String token) {
        return false;
    }

    @Override
    public AdSourceRank getRecord(AdResponse response) {
        return AdSourceRank.RANK_11;
    }

    @Override
    public int getCount(AdResponse response) {
        Integer count = counts.get(key(response));
        return count == null ? 0 : count;
    }

    @Override
    public void saveRecord(AdResponse response, AdSourceRank record) {
    }

    /**
     * Counts one more display request for the response's code id.
     */
    @Override
    public void markDisplayed(AdResponse response) {
        // merge inserts 1 for a new key and adds 1 otherwise. Three calls for code id "a" leave
        // the counter at 3, and getCount then returns 3.
        counts.merge(key(response), 1, Integer::sum);
    }
}
