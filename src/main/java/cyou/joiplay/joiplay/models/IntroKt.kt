package cyou.joiplay.joiplay.models

import cyou.joiplay.joiplay.JoiPlay
import kotlinx.serialization.json.Json
import java.io.File

fun Intro.Companion.getRelativePath(): String {
    return "/intro.json"
}

/**
 * Overwrites intro.json in the installation dir with the current finished flag.
 */
fun Intro.save() {
    File(JoiPlay.getInstallationDir().absolutePath + Intro.getRelativePath())
        .writeText(Json.encodeToString(Intro.serializer(), this))
}
