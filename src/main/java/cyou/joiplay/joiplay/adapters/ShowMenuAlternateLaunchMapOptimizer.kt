package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.FileUtils2
import cyou.joiplay.joiplay.utilities.LauncherUtils

fun showMenuAlternateLaunchMapOptimizer(view: View, item: Game) {
    val extras = Bundle().apply {
        putString("customScript", "mapoptimizer.rb")
    }

    // This is the same launch as showMenuLaunchMapOptimizer, and any exception is logged as an
    // unknown game type instead of thrown.
    try {
        LauncherUtils.launchGameWithDefaults(view.context, item, extras)
    } catch (e: Exception) {
        FileUtils2.logMessage("Launcher : Unknown game type.")
        LauncherUtils.showRuntimeNotice(view.context, item.type)
    }
}
