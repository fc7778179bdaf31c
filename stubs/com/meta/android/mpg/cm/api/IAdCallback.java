// Stand-in for the ad service's callback interface com.meta.android.mpg.cm.api.IAdCallback.
package com.meta.android.mpg.cm.api;

public interface IAdCallback {
    void onAdShow();

    void onAdClose();

    void onAdShowFailed(int errorCode, String errorMsg);

    void onAdClick();

    interface IVideoIAdCallback extends IAdCallback {
        void onAdReward();

        void onAdClickSkip();

        void onAdClose(Boolean isCompletePlay);
    }
}
