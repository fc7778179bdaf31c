// Stand-in for the ad service com.meta.android.mpg.cm.MetaAdApi (not served by any registry).
// It is not rebuilt: it answers as an ad service for an unpaid app, so there is never an ad.
package com.meta.android.mpg.cm;

import android.app.Application;

import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

public final class MetaAdApi {
    public static final int ERROR_NO_AD = -1;
    private static final MetaAdApi INSTANCE = new MetaAdApi();

    private MetaAdApi() {
    }

    public static MetaAdApi get() {
        return INSTANCE;
    }

    public void init(Application application, String appKey, InitCallback callback) {
        callback.onInitFailed(ERROR_NO_AD, "no ad service for app key '" + appKey + "'");
    }

    public void showVideoAd(int posId, IAdCallback.IVideoIAdCallback callback) {
        callback.onAdShowFailed(ERROR_NO_AD, "no ad for position " + posId);
    }

    public void showInterstitialAd(int posId, IAdCallback callback) {
        callback.onAdShowFailed(ERROR_NO_AD, "no ad for position " + posId);
    }
}
