/*
 * Wraps one SettingValue that Gson reads from a nested "experimental" key within this object's
 * JSON. A missing key means null.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

public class Experimental {
    @SerializedName("experimental")
    private SettingValue experimental;

    public SettingValue getExperimental() {
        return experimental;
    }

    public void setExperimental(SettingValue experimental) {
        this.experimental = experimental;
    }
}
