/*
 * Has the same three-key shape as Cheats: Gson fills the boxed int, string and boolean fields, and
 * a missing or null key leaves its field null.
 */
package com.belvalor.sdk.intent;

import com.google.gson.annotations.SerializedName;

class DefFolder {
    @SerializedName("int") Integer intVal;
    @SerializedName("string") String stringVal;
    @SerializedName("boolean") Boolean booleanVal;

    public Integer getIntVal() { return intVal; }
    public String getStringVal() { return stringVal; }
    public Boolean getBooleanVal() { return booleanVal; }
}
