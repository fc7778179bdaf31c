package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.FileUtils2
import cyou.joiplay.joiplay.utilities.LauncherUtils

fun showMenuLaunchMapOptimizer(view: View, item: Game) {
    val extras = Bundle().apply {
        putString("customScript", "mapoptimizer.rb")
    }

    // Any exception from the launch is logged as an unknown game type, and the user gets a runtime
    // notice.
    try {
        LauncherUtils.launchGameWithDefaults(view.context, item, extras)
    } catch (e: Exception) {
        FileUtils2.logMessage("Launcher : Unknown game type.")
        LauncherUtils.showRuntimeNotice(view.context, item.type)
    }
}
