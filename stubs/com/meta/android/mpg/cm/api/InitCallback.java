// Stand-in for the ad service's init callback com.meta.android.mpg.cm.api.InitCallback.
package com.meta.android.mpg.cm.api;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
