/*
 * A no-argument Kotlin callback that writes a debug line under the FileManager tag when getting a
 * URI fails, then returns Unit.
 */
package cyou.joiplay.joiplay.activities;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GetUriFailureLogger implements Function0<Unit> {
    @Override
    public final Unit invoke() {
        int ignored = FileManagerActivity.DEFAULT_INT;
        Log.d("FileManager", "Failed to get uri");
        return Unit.INSTANCE;
    }
}
