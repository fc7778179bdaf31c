/*
 * Root of the intent JSON tree. Gson maps the top-level "game", "postloadScripts" and "settings"
 * keys here, and BundleConverter reads the script list.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameIntentData {
    @SerializedName("game")
    private Game game;

    @SerializedName("postloadScripts")
    private List<String> postloadScripts;

    @SerializedName("settings")
    private Settings settings;

    public Game getGame() { return game; }
    public List<String> getPostloadScripts() { return postloadScripts; }
    public Settings getSettings() { return settings; }
}
