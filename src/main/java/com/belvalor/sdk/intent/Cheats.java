/*
 * Gson maps the JSON keys "int", "string" and "boolean" onto boxed fields, so a key that is absent
 * or null stays null.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

class Cheats {
    @SerializedName("int") Integer intVal;
    @SerializedName("string") String stringVal;
    @SerializedName("boolean") Boolean booleanVal;

    public Integer getIntVal() { return intVal; }
    public String getStringVal() { return stringVal; }
    public Boolean getBooleanVal() { return booleanVal; }
}
