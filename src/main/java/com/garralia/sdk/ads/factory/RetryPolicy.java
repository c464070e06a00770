/*
 * Decides whether a failed ad response is retried. FACTORY builds a new RetryPolicyImpl on each
 * create call, and EMPTY is one shared policy that never retries.
 */
package com.garralia.sdk.ads.factory;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.recycle.RecyclableResource;

/**
 *
 * 广告请求失败后的重试策略
 *
 */
public interface RetryPolicy extends RecyclableResource {
    /**
     * 是否需要重试
     *
     * @param response 请求的结果
     * @return true 重试一次，false 不需要重试
     */
    boolean shouldRetry(AdResponse response);

    Factory FACTORY = new Factory() {

        @Override
        public final RetryPolicy create() {
            return new RetryPolicyImpl((byte) 0);
        }
    };

    /**
     * EMPTY never retries and always reports itself as not recycled, since its recycle returns
     * false and does nothing else.
     */
    RetryPolicy EMPTY = new RetryPolicy() {

        @Override
        public final boolean shouldRetry(AdResponse response) {
            return false;
        }

        @Override
        public final boolean recycle() {
            return false;
        }

        @Override
        public final boolean isRecycled() {
            return false;
        }

        @Override
        public final String toString() {
            return "AdRetryPolicy_Empty";
        }
    };

    interface Factory {

        RetryPolicy create();
    }

}
