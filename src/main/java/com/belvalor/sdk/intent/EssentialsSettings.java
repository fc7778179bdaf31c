/*
 * Holds the "essentials" settings section as SettingValue fields. With no @SerializedName, Gson
 * matches each JSON key to the field name exactly.
 */
package com.belvalor.sdk.intent;

/**
 * The setters are for code that changes values after parsing, since Gson writes the fields
 * directly. An absent key leaves its field null.
 */
public class EssentialsSettings {
    private SettingValue pokefix;
    private SettingValue inorifix;
    private SettingValue disableautotiles;
    private SettingValue pokeinput;

    public SettingValue getPokefix() {
        return pokefix;
    }

    public void setPokefix(SettingValue pokefix) {
        this.pokefix = pokefix;
    }

    public SettingValue getInorifix() {
        return inorifix;
    }

    public void setInorifix(SettingValue inorifix) {
        this.inorifix = inorifix;
    }

    public SettingValue getDisableautotiles() {
        return disableautotiles;
    }

    public void setDisableautotiles(SettingValue disableautotiles) {
        this.disableautotiles = disableautotiles;
    }
}
