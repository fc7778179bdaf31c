/*
 * Holds the web player options with their defaults, and two readers that overwrite them. Each
 * reader keeps a field's current value when its key is missing, so calling readSettings and then
 * readFile layers the file over the launcher's values. readSettings touches only some fields, read
 * from wrapped values in three sections. readFile reads every field as a flat key.
 */
package config

import org.json.JSONObject
import java.io.File

/**
 * The web players' options. They come from the launch's "settings" extra (readSettings) and then
 * from the game's own configuration.json (readFile), which names the fields directly.
 */
data class HtmlConfig(
    var cheats: Boolean = true,
    var screenTimeout: Int = 0,
    var loggingEnabled: Boolean = false,
    var copyTextEnabled: Boolean = false,
    var touchControls: Boolean = true,
    var useLocalSaves: Boolean = true,
    var compatibilityMode: Boolean = false,
    var allowExternalModules: Boolean = false,
    var pixiJsV5: Boolean = false,
    var fpsCounter: Boolean = false,
    var webAudio: Boolean = true,
    var webGl: Boolean = true
) {
    /** Reads the settings JSON the launcher sends (sections of {"int"|"boolean"|"string": v}). */
    fun readSettings(json: String) {
        // This throws JSONException on text that isn't a JSON object. A missing section becomes an
        // empty object, so every lookup in it falls back to the current value.
        val settings = JSONObject(json)
        val app = settings.optJSONObject("app") ?: JSONObject()
        val html = settings.optJSONObject("html") ?: JSONObject()
        val rpg = settings.optJSONObject("rpg") ?: JSONObject()
        cheats = flag(app, "cheats", cheats)
        // {"app":{"screenTimeout":{"int":30}}} sets 30. Without the inner "int", or without the
        // entry itself, the value stays as it was.
        screenTimeout = app.optJSONObject("screenTimeout")?.optInt("int", screenTimeout) ?: screenTimeout
        useLocalSaves = flag(html, "uselocalsaves", useLocalSaves)
        allowExternalModules = flag(html, "allowExternalModules", allowExternalModules)
        // The settings key desktopMode feeds compatibilityMode, and uselocalsaves is lower case,
        // unlike the names readFile uses.
        compatibilityMode = flag(html, "desktopMode", compatibilityMode)
        webGl = flag(html, "webgl", webGl)
        copyTextEnabled = flag(rpg, "copyText", copyTextEnabled)
    }

    /** Reads a configuration.json whose keys are the field names. */
    fun readFile(file: File) {
        // The read and the parse happen before any field changes, so a missing or invalid file
        // throws and leaves the object as it was.
        val json = JSONObject(file.readText())
        cheats = json.optBoolean("cheats", cheats)
        screenTimeout = json.optInt("screenTimeout", screenTimeout)
        loggingEnabled = json.optBoolean("loggingEnabled", loggingEnabled)
        copyTextEnabled = json.optBoolean("copyTextEnabled", copyTextEnabled)
        touchControls = json.optBoolean("touchControls", touchControls)
        useLocalSaves = json.optBoolean("useLocalSaves", useLocalSaves)
        compatibilityMode = json.optBoolean("compatibilityMode", compatibilityMode)
        allowExternalModules = json.optBoolean("allowExternalModules", allowExternalModules)
        pixiJsV5 = json.optBoolean("pixiJsV5", pixiJsV5)
        fpsCounter = json.optBoolean("fpsCounter", fpsCounter)
        webAudio = json.optBoolean("webAudio", webAudio)
        webGl = json.optBoolean("webGl", webGl)
    }

    /**
     * {"cheats":{"boolean":false}} gives false. A missing key, or an entry without "boolean",
     * gives default.
     */
    private fun flag(section: JSONObject, key: String, default: Boolean): Boolean =
        section.optJSONObject(key)?.optBoolean("boolean", default) ?: default
}
