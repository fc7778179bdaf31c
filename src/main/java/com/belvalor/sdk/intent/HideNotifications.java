/*
 * Wraps one SettingValue that Gson reads from a nested "hideNotifications" key. A missing key
 * means null, and the setter can replace the value after parsing.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

public class HideNotifications {
    @SerializedName("hideNotifications")
    private SettingValue hideNotifications;

    public SettingValue getHideNotifications() {
        return hideNotifications;
    }

    // Setter
    public void setHideNotifications(SettingValue hideNotifications) {
        this.hideNotifications = hideNotifications;
    }
}
