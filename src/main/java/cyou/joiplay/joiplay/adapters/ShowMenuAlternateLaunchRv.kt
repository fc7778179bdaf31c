package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.FileUtils2
import cyou.joiplay.joiplay.utilities.LauncherUtils

fun showMenuAlternateLaunchRv(view: View, item: Game) {
    val extras = Bundle().apply {
        putString("customScript", "rv.rb")
    }

    // This is the same as showMenuLaunchRv, including rv.rb, and failures show a runtime notice
    // instead of propagating.
    try {
        LauncherUtils.launchGameWithDefaults(view.context, item, extras)
    } catch (e: Exception) {
        FileUtils2.logMessage("Launcher : Unknown game type.")
        LauncherUtils.showRuntimeNotice(view.context, item.type)
    }
}
