/*
 * Copies the post-load script names from parsed intent data into a new Android Bundle.
 */
package com.belvalor.sdk.intent;

import android.os.Bundle;

import java.util.ArrayList;

public class BundleConverter {
    public static Bundle convertToBundle(GameIntentData gameData) {
        Bundle bundle = new Bundle();
        
        // Null data or a null list gives an empty Bundle. The list is copied because
        // putStringArrayList needs an ArrayList.
        if (gameData != null && gameData.getPostloadScripts() != null) {
            // Convert postloadScripts to ArrayList and add to Bundle
            bundle.putStringArrayList("postloadScripts", new ArrayList<>(gameData.getPostloadScripts()));
        }
        
        return bundle;
    }
}
