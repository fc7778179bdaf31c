package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.FileUtils2
import cyou.joiplay.joiplay.utilities.LauncherUtils

fun showMenuLaunchRv(view: View, item: Game) {
    val extras = Bundle().apply {
        putString("customScript", "rv.rb")
    }

    // Any launch failure is logged as an unknown game type and a runtime notice is shown.
    try {
        LauncherUtils.launchGameWithDefaults(view.context, item, extras)
    } catch (e: Exception) {
        FileUtils2.logMessage("Launcher : Unknown game type.")
        LauncherUtils.showRuntimeNotice(view.context, item.type)
    }
}
