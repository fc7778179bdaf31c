// Stand-in for the analytics helper com.belvalor.sdk.AnalyticsUtils that the SDK names but that is
// not part of the source: it logs the events it is given.
package com.belvalor.sdk;

import android.app.Application;

public final class AnalyticsUtils {
    private AnalyticsUtils() {
    }

    public static void init(Application application, String appKey) {
        Logger.log("analytics init " + appKey);
    }

    public static void uploadFullScreenAd(String page) {
        Logger.log("analytics full screen ad " + page);
    }

    public static void uploadRewardAd(String page) {
        Logger.log("analytics reward ad " + page);
    }
}
