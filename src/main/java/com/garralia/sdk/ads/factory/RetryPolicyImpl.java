/*
 * Retries a failed ad request at most maxRetries times. It clones the original request with retry
 * extras, moves a multi-slot config to the next slot, and reloads feed or reward video ads with
 * the original listener. retryCount is shared across every shouldRetry call on one instance. The
 * latest clone is kept in lastRequest so that recycle can release it.
 */
package com.garralia.sdk.ads.factory;

import android.text.TextUtils;

import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.recycle.AbstractRecyclable;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.video.STTRewardVideoAdListener;
import com.garralia.sdk.helper.TagStore;

import java.util.concurrent.atomic.AtomicInteger;

public final class RetryPolicyImpl extends AbstractRecyclable implements RetryPolicy {
    /**
     * Latest cloned request. recycle releases it and sets it back to null.
     */
    private AdRequest lastRequest;
    /**
     * Max retries.
     */
    private int maxRetries = 1;

    /**
     * Retry count.
     */
    AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Create an instance of {@link RetryPolicyImpl} with
     * default properties.
     */
    private RetryPolicyImpl() {
        this.maxRetries = 1;
    }


    @Override
    public boolean shouldRetry(AdResponse res) {
        Logger.debug("ARDLY", "rty etr");
        try {
            Logger.debug("ARDLY", " canRry eter");
            int current = retryCount.get();
            Logger.debug("ARDLY", "cunt = " + current);
            if (!canRetry(current)) {
                Logger.debug("ARDLY", "cant ret, gmaxcnnt");
                return false;
            }
            Logger.debug("ARDLY", "hnxt etr");
            // markRetry is first probed with the next count. A null result ends the retry before
            // the counter changes, so a refused retry uses up no attempt.
            if (res.type.markRetry(retryCount.get() + 1) == null) {
                Logger.debug("ARDLY", "cant rty, no api");
                return false;
            }
            // The counter is bumped only after the probe succeeds, and markRetry is called again
            // with the new value, which is 1 on the first retry.
            int count = retryCount.incrementAndGet();
            Logger.debug("ARDLY", "rty etr, cunt = " + count);
            res.type.markRetry(count);
            AdRequest req = res.request;

            // The clone starts from the original request, sets clonerquest and syncreuest to true
            // and equestadas2 to false, and puts -1 under equstaddatsouce.
            AdRequest.Builder builder = new AdRequest.Builder(req)
                    .setExtraBoolean("clonerquest", true)
                    .setExtraBoolean("equestadas2", false)
                    .setExtraBoolean("syncreuest", true);
            builder.extras.putInt("equstaddatsouce", -1);
            AdRequest lastRequest = builder.build();
            // The clone is stored here so that a later recycle can release it.
            this.lastRequest = lastRequest;

            // The slot change below goes to a new AdConfigResult built from res.type, not to
            // res.type itself.
            AdConfigResult cloneConfig = new AdConfigResult(res.type);
            // With several slots, the retry count picks the slot index: the first retry (count 1)
            // moves to slot 1 when slots holds at least two entries. Otherwise slotId is left as
            // constructed.
            if (cloneConfig.hasMultipleSlots()) {
                if (count < cloneConfig.slots.size()) {
                    cloneConfig.slotId = count;
                }
            }
            Logger.debug("ARDLY", "rty nslotid = " +
                    cloneConfig.getCurrentSlot().slotId);
            if (!TextUtils.isEmpty("arequesresponsedata")) {
                // The adjusted config is put into the clone's extras under a key that TagStore
                // builds from the clone and arequesresponsedata.
                lastRequest.extras.putObject(TagStore.buildKey(lastRequest,
                        "arequesresponsedata"), cloneConfig);
            }
            // reload with the original listener
            AdType type = req.adType;
            // The original listener is cast below to the feed or reward video listener type. A
            // mismatch throws ClassCastException, which the catch turns into false.
            STTAdListener listener = req.adListener;

            // Only feed and reward video are reloaded. Splash and every other type get no reload,
            // so false is returned and their error goes on to the listener.
            if (AdType.SPLASH == type) {
                Logger.debug("ARDLY", "exuteequest etr lodSahAd");
                return false;
            } else if (AdType.INFORMATION_FLOW == type) {
                Logger.debug("ARDLY", "eutedeuest etr loadedisNvAd");
                lastRequest.loadFeedList((STTFeedListNativeAdListener) listener);
            } else if (AdType.REWARD_VIDEO == type) {
                Logger.debug("ARDLY", "exueAdquest etr " +
                        "lodReardideoAd ,sOnladADaa = "
                        + lastRequest.fullscreen);
                // The reload passes on the clone's own fullscreen flag.
                lastRequest.loadRewardVideo((STTRewardVideoAdListener) listener, lastRequest.fullscreen);
            } else {
                return false;
            }
            Logger.debug("ARDLY", "rty sdk eit rlt = true");
            return true;
        } catch (Exception e) {
            // Any exception during the retry, such as a failed cast or reload, is printed, and the
            // method falls through to false.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean recycle() {
        Logger.debug("ARDLY", "rcle etr");
        // Release happens once and only when a clone exists. With no lastRequest, super.recycle is
        // skipped, but true is still returned.
        if (!isRecycled()) {
            if (this.lastRequest != null) {
                super.recycle();
                Logger.debug("ARDLY", "rcle ");
                this.lastRequest.recycle();
                this.lastRequest = null;
            }
        }
        return true;
    }

    /**
     * Can retry.
     */
    private boolean canRetry(int count) {
        // With maxRetries 1, only count 0 passes, so at most one retry runs: 0 becomes 1, and
        // at 1 the policy stops.
        return count < maxRetries;
    }

    /**
     * Public constructor used by RetryPolicy.FACTORY. The byte is never read, and the private
     * constructor sets maxRetries to 1.
     */
    public RetryPolicyImpl(byte ignored) {
        this();
    }
}
