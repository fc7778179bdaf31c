package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

/**
 * One setting as the settings JSON stores it: {"int": .., "string": .., "boolean": ..}, where the
 * field that is not null holds the value.
 */
public class SettingValue {
    @SerializedName("int") Integer intVal;
    @SerializedName("string") String stringVal;
    @SerializedName("boolean") Boolean booleanVal;

    public Integer getIntVal() { return intVal; }
    public String getStringVal() { return stringVal; }
    public Boolean getBooleanVal() { return booleanVal; }
}
