/*
 * Holds the "renpy" settings section as four SettingValue fields, each with a getter and a setter.
 * No field is annotated, so Gson needs keys that match the field names exactly, such as
 * renpyAutosave, renpyHwVideo and renpyPhonesmallvariant. A missing key leaves its field null.
 */
package com.belvalor.sdk.intent;

public class RenpySettings {
    /**
     * This cheats value belongs to the renpy section alone and is separate from
     * AppSettings.cheats, which uses the Cheats type.
     */
    private SettingValue cheats;
    private SettingValue renpyAutosave;
    private SettingValue renpyHwVideo;
    private SettingValue renpyPhonesmallvariant;

    public SettingValue getCheats() {
        return cheats;
    }

    public void setCheats(SettingValue cheats) {
        this.cheats = cheats;
    }

    public SettingValue getRenpyAutosave() {
        return renpyAutosave;
    }

    public void setRenpyAutosave(SettingValue renpyAutosave) {
        this.renpyAutosave = renpyAutosave;
    }

    public SettingValue getRenpyHwVideo() {
        return renpyHwVideo;
    }

    public void setRenpyHwVideo(SettingValue renpyHwVideo) {
        this.renpyHwVideo = renpyHwVideo;
    }

    public SettingValue getRenpyPhonesmallvariant() {
        return renpyPhonesmallvariant;
    }

    public void setRenpyPhonesmallvariant(SettingValue renpyPhonesmallvariant) {
        this.renpyPhonesmallvariant = renpyPhonesmallvariant;
    }
}
