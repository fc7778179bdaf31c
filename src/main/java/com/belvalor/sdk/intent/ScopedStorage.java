/*
 * Wraps one SettingValue that Gson reads from a nested "scopedstorage" key. An absent key means
 * null, and the setter replaces the value.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

public class ScopedStorage {
    @SerializedName("scopedstorage")
    private SettingValue scopedstorage;

    public SettingValue getScopedstorage() {
        return scopedstorage;
    }

    public void setScopedstorage(SettingValue scopedstorage) {
        this.scopedstorage = scopedstorage;
    }
}
