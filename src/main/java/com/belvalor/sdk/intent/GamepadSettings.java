/*
 * Only xKeyCode and yKeyCode are mapped. Gson skips other gamepad keys, and an absent mapped key
 * stays null.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

class GamepadSettings {
    @SerializedName("xKeyCode") Integer xKeyCode;
    @SerializedName("yKeyCode") Integer yKeyCode;

    public Integer getXKeyCode() { return xKeyCode; }
    public Integer getYKeyCode() { return yKeyCode; }
}
