package com.belvalor.sdk;

/**
 * What an ad show tells its caller. Callers must say what success and failure do; the progress
 * steps (started, rewarded, closed, failed) are optional.
 */
public interface OnAdShowResult {
    void onSuccess();

    void onFailed();

    default void onAdsStarted() {
    }

    default void onAdsRewarded() {
    }

    default void onAdsClosed() {
    }

    default void onAdsFailed() {
    }
}
