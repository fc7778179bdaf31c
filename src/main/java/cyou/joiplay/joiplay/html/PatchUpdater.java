package cyou.joiplay.joiplay.html;

import android.os.Environment;

import cyou.joiplay.joiplay.activities.LauncherExceptionHandler;
import cyou.joiplay.joiplay.fragments.StringHelpers;

import java.io.File;

import kotlinx.coroutines.A_2;
import kotlinx.coroutines.J_2;
import kotlinx.coroutines.u_2;

public final class PatchUpdater {
    /**
     * Builds the external storage root plus "/JoiPlay/patches.json", e.g.
     * /storage/emulated/0/JoiPlay/patches.json, and passes that file on.
     */
    public static void updatePatches() {
        String patchesPath = StringHelpers.appendTwoStrings(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()), File.separator, "JoiPlay/patches.json");
        A_2.u(A_2.a(J_2.b), new LauncherExceptionHandler(u_2.c, 8), null, new Patcher$Companion$updatePatches$2(new File(patchesPath), null), 2);
    }
}
