/*
 * Holds the "app" section of the settings JSON, which Gson fills by reflection and
 * Settings.getApp() returns. Eight entries map to small wrapper types, while language and
 * layoutMode are plain strings. A key missing from the JSON leaves its field null.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

class AppSettings {
    @SerializedName("cheats") Cheats cheats;
    @SerializedName("defFolder") DefFolder defFolder;
    @SerializedName("followsystemtheme") FollowSystemTheme followsystemtheme;
    /**
     * Because language and layoutMode are declared String, Gson expects a JSON string for these
     * keys, not an object.
     */
    @SerializedName("language") String language;
    @SerializedName("scopedstorage") ScopedStorage scopedstorage;
    @SerializedName("lockscreen") LockScreen lockscreen;
    @SerializedName("experimental") Experimental experimental;
    @SerializedName("contentFilter") ContentFilter contentFilter;
    @SerializedName("layoutMode") String layoutMode;
    @SerializedName("hideNotifications") HideNotifications hideNotifications;

    public Cheats getCheats() { return cheats; }
    public DefFolder getDefFolder() { return defFolder; }
    public FollowSystemTheme getFollowsystemtheme() { return followsystemtheme; }
    public String getLanguage() { return language; }
    public ScopedStorage getScopedstorage() { return scopedstorage; }
    public LockScreen getLockscreen() { return lockscreen; }
    public Experimental getExperimental() { return experimental; }
    public ContentFilter getContentFilter() { return contentFilter; }
    public String getLayoutMode() { return layoutMode; }
    public HideNotifications getHideNotifications() { return hideNotifications; }
}
