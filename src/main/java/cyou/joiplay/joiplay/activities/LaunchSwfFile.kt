package cyou.joiplay.joiplay.activities

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.LauncherUtils
import android.widget.Toast
import java.io.File

fun MainActivity.launchSwfFile(file: File) {
    try {
        val game = Game(file.nameWithoutExtension, file.nameWithoutExtension, file.parentFile.absolutePath, file.name, null, null, "flash", false)
        LauncherUtils.launchGame(this, game)
    } catch (e: Exception) {
        e.printStackTrace()
        Toast.makeText(applicationContext, e.localizedMessage ?: e.toString(), Toast.LENGTH_LONG).show()
    }
    // The activity finishes whether or not the launch succeeded; launch exceptions are printed
    // and shown to the user.
    finish()
}
