/*
 * Holds the "game" object of the intent JSON, which Gson fills field by field.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

class Game {
    @SerializedName("title") String title;
    @SerializedName("id") String id;
    @SerializedName("folder") String folder;
    @SerializedName("execFile") String execFile;
    @SerializedName("icon") String icon;
    @SerializedName("type") String type;
    /**
     * date and playCount are primitives, so a missing key gives 0 rather than the null a missing
     * string field gets.
     */
    @SerializedName("date") long date;
    @SerializedName("playCount") int playCount;

    public String getTitle() { return title; }
    public String getId() { return id; }
    public String getFolder() { return folder; }
    public String getExecFile() { return execFile; }
    public String getIcon() { return icon; }
    public String getType() { return type; }
    public long getDate() { return date; }
    public int getPlayCount() { return playCount; }
}
