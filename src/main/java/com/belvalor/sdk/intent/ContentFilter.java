/*
 * Wraps one SettingValue that Gson reads from a nested "contentFilter" key inside this object's
 * JSON. The setter can replace it after parsing.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

public class ContentFilter {
    @SerializedName("contentFilter")
    private SettingValue contentFilter;

    public SettingValue getContentFilter() {
        return contentFilter;
    }

    public void setContentFilter(SettingValue contentFilter) {
        this.contentFilter = contentFilter;
    }
}
