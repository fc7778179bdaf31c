/*
 * Holds the "ruffle" settings section as five SettingValue fields with getters and setters. Keys
 * must match field names exactly, so scaleMode and loadBehavior are camel-cased in the JSON. A
 * missing key leaves its field null, and the setters store the given reference without copying.
 */
package com.belvalor.sdk.intent;

public class RuffleSettings {
    private SettingValue backend;
    private SettingValue quality;
    private SettingValue scaleMode;
    private SettingValue letterbox;
    private SettingValue loadBehavior;

    public SettingValue getBackend() {
        return backend;
    }

    public void setBackend(SettingValue backend) {
        this.backend = backend;
    }

    public SettingValue getQuality() {
        return quality;
    }

    public void setQuality(SettingValue quality) {
        this.quality = quality;
    }

    public SettingValue getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(SettingValue scaleMode) {
        this.scaleMode = scaleMode;
    }

    public SettingValue getLetterbox() {
        return letterbox;
    }

    public void setLetterbox(SettingValue letterbox) {
        this.letterbox = letterbox;
    }

    public SettingValue getLoadBehavior() {
        return loadBehavior;
    }

    public void setLoadBehavior(SettingValue loadBehavior) {
        this.loadBehavior = loadBehavior;
    }
}
