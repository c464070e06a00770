/*
 * Service contract for per-AdResponse records: presence and expiry checks, each with a
 * token-taking variant, AdSourceRank reads and writes, a count, and markDisplayed. requestVerify
 * calls markDisplayed.
 */
package com.garralia.sdk.ad.click;

import com.garralia.sdk.service.Service;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ad.model.AdSourceRank;

public interface AdRecordStore extends Service {

    boolean isRecorded(AdResponse response);
    boolean isRecordedFor(AdResponse response, String token);

    boolean isExpired(AdResponse response);
    boolean isExpiredFor(AdResponse response, String token);

    AdSourceRank getRecord(AdResponse response);

    int getCount(AdResponse response);

    void saveRecord(final AdResponse response, final AdSourceRank record);
    void markDisplayed(final AdResponse response);

}
