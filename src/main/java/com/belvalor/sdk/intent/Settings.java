/*
 * Holds the "settings" object and groups its sections: app, gamepad and five further sections.
 * Gson leaves a section null when its key is missing, so callers must null-check each getter's
 * result before use.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

class Settings {
    @SerializedName("app") AppSettings app;
    @SerializedName("gamepad") GamepadSettings gamepad;
    @SerializedName("renpy") RenpySettings renpy;
    @SerializedName("html") HtmlSettings html;
    @SerializedName("rpg") RpgSettings rpg;
    @SerializedName("essentials") EssentialsSettings essentials;
    @SerializedName("ruffle") RuffleSettings ruffle;

    public AppSettings getApp() { return app; }
    public GamepadSettings getGamepad() { return gamepad; }
    public RenpySettings getRenpy() { return renpy; }
    public HtmlSettings getHtml() { return html; }
    public RpgSettings getRpg() { return rpg; }
    public EssentialsSettings getEssentials() { return essentials; }
    public RuffleSettings getRuffle() { return ruffle; }
}
