/*
 * Writes an Intro as JSON to intro.json under the configuration directory, replacing whatever that
 * file held before.
 */
@file:JvmName("IntroKt")

package cyou.joiplay.joiplay.models

import app.config.GlobalStore
import kotlinx.serialization.json.Json
import java.io.File

fun Intro.Companion.getRelativePath(): String {
    return "/intro.json"
}

fun Intro.save() {
    File(GlobalStore.getConfigurationDir().absolutePath + Intro.getRelativePath())
        .writeText(Json.encodeToString(Intro.serializer(), this))
}
