/*
 * Starts a background refresh of patches.json inside the JoiPlay folder on external storage. The
 * file path is built on the calling thread. A coroutine on the IO dispatcher then hands that File
 * to PatchesDownloader.download, with a LauncherExceptionHandler in its context to catch what the
 * download throws. Because launch returns as soon as the coroutine is scheduled, updatePatches
 * does not wait for the download.
 */
package cyou.joiplay.joiplay.html;

import android.os.Environment;

import cyou.joiplay.joiplay.activities.LauncherExceptionHandler;
import cyou.joiplay.joiplay.fragments.StringHelpers;

import java.io.File;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class PatchUpdater {
    public static void updatePatches() {
        String patchesPath = StringHelpers.appendTwoStrings(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()), File.separator, "JoiPlay/patches.json");
        File patchesFile = new File(patchesPath);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), new LauncherExceptionHandler(CoroutineExceptionHandler.Key, 8), CoroutineStart.DEFAULT, (scope, continuation) -> {
            new PatchesDownloader(patchesFile).download();
            return Unit.INSTANCE;
        });
    }
}
