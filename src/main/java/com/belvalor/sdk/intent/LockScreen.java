/*
 * Wraps one SettingValue that Gson reads from a nested "lockscreen" key. An absent key means null,
 * and the setter replaces the value.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

public class LockScreen {
    @SerializedName("lockscreen")
    private SettingValue lockscreen;

    public SettingValue getLockscreen() {
        return lockscreen;
    }

    public void setLockscreen(SettingValue lockscreen) {
        this.lockscreen = lockscreen;
    }
}
