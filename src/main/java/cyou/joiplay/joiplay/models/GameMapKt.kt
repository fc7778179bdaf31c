/*
 * Writes a GameMap as JSON to games.json under the configuration directory, replacing whatever
 * that file held before.
 */
@file:JvmName("GameMapKt")

package cyou.joiplay.joiplay.models

import app.config.GlobalStore
import kotlinx.serialization.json.Json
import java.io.File

fun GameMap.Companion.getRelativePath(): String {
    return "/games.json"
}

fun GameMap.save() {
    File(GlobalStore.getConfigurationDir().absolutePath + GameMap.getRelativePath())
        .writeText(Json.encodeToString(GameMap.serializer(), this))
}
