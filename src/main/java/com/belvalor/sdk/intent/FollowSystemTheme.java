/*
 * With no @SerializedName here, Gson reads the nested "followsystemtheme" key by field name into
 * one SettingValue.
 */
package com.belvalor.sdk.intent;

public class FollowSystemTheme {
    private SettingValue followsystemtheme;

    public SettingValue getFollowsystemtheme() {
        return followsystemtheme;
    }

    public void setFollowsystemtheme(SettingValue followsystemtheme) {
        this.followsystemtheme = followsystemtheme;
    }
}
