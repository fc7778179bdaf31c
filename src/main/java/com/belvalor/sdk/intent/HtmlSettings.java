/*
 * Holds the "html" settings section as four SettingValue fields with getters and setters. Without
 * @SerializedName, Gson matches keys to field names exactly, including case, so "useServer" and
 * "desktopMode" must be camel-cased while "uselocalsaves" and "webgl" are lower case. An absent
 * key leaves its field null.
 */
package com.belvalor.sdk.intent;

public class HtmlSettings {
    private SettingValue uselocalsaves;
    private SettingValue webgl;
    private SettingValue useServer;
    private SettingValue desktopMode;

    public SettingValue getUselocalsaves() {
        return uselocalsaves;
    }

    public void setUselocalsaves(SettingValue uselocalsaves) {
        this.uselocalsaves = uselocalsaves;
    }

    public SettingValue getWebgl() {
        return webgl;
    }

    public void setWebgl(SettingValue webgl) {
        this.webgl = webgl;
    }

    public SettingValue getUseServer() {
        return useServer;
    }

    public void setUseServer(SettingValue useServer) {
        this.useServer = useServer;
    }

    public SettingValue getDesktopMode() {
        return desktopMode;
    }

    public void setDesktopMode(SettingValue desktopMode) {
        this.desktopMode = desktopMode;
    }
}
