package cyou.joiplay.joiplay.activities;

import android.util.Log;

import functions.Action;

import kotlin.Unit;

/**
 * Callback that writes one debug line under the FileManager tag and returns Unit.
 */
public final class GetUriFailureLogger implements Action {
    @Override
    public final Object invoke() {
        int ignored = FileManagerActivity.DEFAULT_INT;
        Log.d("FileManager", "Failed to get uri");
        return Unit.INSTANCE;
    }
}
