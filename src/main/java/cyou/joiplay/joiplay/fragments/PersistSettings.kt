/*
 * Copies the settings screen's storage path and switch states into a settings object and saves it,
 * either as the app-wide defaults or for one game. With no game, the object comes from
 * GlobalStore; with a game, it comes from that game's stored settings, falling back to
 * SettingsFactory.load(). Each value is wrapped with primitiveDataOf and written into one of the
 * app, gamepad, renpy, html, rpg and essentials maps. After the save, a confirmation snackbar is
 * posted on the main thread; if any step throws, the error is logged and no confirmation appears.
 */
package cyou.joiplay.joiplay.fragments

import android.util.Log
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import app.config.GlobalStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import cyou.joiplay.commons.models.primitiveDataOf

public suspend fun SettingsFragment.persistSettings(game: Game?) {
    try {
        val gameSettings =
            if (game == null) {
                GlobalStore.getSettings()
            } else {
                // With nothing stored for the game, a fresh copy of the global settings is edited
                // below and saved under the game; the global object in memory stays as it is.
                SettingsFactory.load(game) ?: SettingsFactory.load()
            }

        // storagePath is written on every save, including per-game saves, so a game can carry its
        // own default folder.
        gameSettings.app["defFolder"] = primitiveDataOf(storagePath)
        // The single cheats switch is written to three maps: app here, and renpy and rpg below, so
        // all three agree after any save.
        gameSettings.app["cheats"] = primitiveDataOf(enableCheatsSwitch.isChecked)
        gameSettings.app["lockscreen"] = primitiveDataOf(lockSwitch.isChecked)
        gameSettings.app["experimental"] = primitiveDataOf(experimentalSwitch.isChecked)
        gameSettings.app["contentFilter"] = primitiveDataOf(contentFilterSwitch.isChecked)

        gameSettings.gamepad["diagonalMovement"] = primitiveDataOf(diagonalMovementSwitch.isChecked)
        gameSettings.gamepad["hideGamepad"] = primitiveDataOf(hideGamepadSwitch.isChecked)

        gameSettings.renpy["cheats"] = primitiveDataOf(enableCheatsSwitch.isChecked)
        gameSettings.renpy["renpy_autosave"] = primitiveDataOf(autosaveSwitch.isChecked)
        gameSettings.renpy["renpy_hw_video"] = primitiveDataOf(hwVideoSwitch.isChecked)
        gameSettings.renpy["renpy_phonesmallvariant"] = primitiveDataOf(phonesmallvariantSwitch.isChecked)
        gameSettings.renpy["renpy_vsync"] = primitiveDataOf(renpyVSYNCSwitch.isChecked)
        gameSettings.renpy["renpy_less_memory"] = primitiveDataOf(renpyLessMemorySwitch.isChecked)
        gameSettings.renpy["renpy_less_updates"] = primitiveDataOf(renpyLessUpdatesSwitch.isChecked)
        // The switch enables model-based rendering, so the stored flag is its inverse
        gameSettings.renpy["renpy_dont_use_gl2"] = primitiveDataOf(!disableModelBasedRenderingSwitch.isChecked)
        gameSettings.renpy["renpy_recompile"] = primitiveDataOf(recompileScriptsSwitch.isChecked)
        
        gameSettings.html["uselocalsaves"] = primitiveDataOf(localSaveSwitch.isChecked)
        gameSettings.html["webgl"] = primitiveDataOf(webGLSwitch.isChecked)
        gameSettings.html["useServer"] = primitiveDataOf(useServerSwitch.isChecked)
        gameSettings.html["desktopMode"] = primitiveDataOf(desktopModeSwitch.isChecked)
        gameSettings.html["allowExternalModules"] = primitiveDataOf(allowExternalModulesSwitch.isChecked)

        gameSettings.rpg["debug"] = primitiveDataOf(debugSwitch.isChecked)
        gameSettings.rpg["smoothScaling"] = primitiveDataOf(smoothScalingSwitch.isChecked)
        gameSettings.rpg["vsync"] = primitiveDataOf(vsyncSwitch.isChecked)
        gameSettings.rpg["frameSkip"] = primitiveDataOf(frameSkipSwitch.isChecked)
        gameSettings.rpg["solidFonts"] = primitiveDataOf(solidFontsSwitch.isChecked)
        gameSettings.rpg["pathCache"] = primitiveDataOf(pathCacheSwitch.isChecked)
        gameSettings.rpg["prebuiltPathCache"] = primitiveDataOf(prebuiltPathCacheSwitch.isChecked)
        gameSettings.rpg["enablePostloadScripts"] = primitiveDataOf(enablePostloadScriptsSwitch.isChecked)
        gameSettings.rpg["useRuby18"] = primitiveDataOf(useRuby18Switch.isChecked)
        gameSettings.rpg["useMiniz"] = primitiveDataOf(useMinizSwitch.isChecked)
        gameSettings.rpg["copyText"] = primitiveDataOf(copyTextToClipboardSwitch.isChecked)
        gameSettings.rpg["cheats"] = primitiveDataOf(enableCheatsSwitch.isChecked)
        gameSettings.rpg["updateCoreScript"] = primitiveDataOf(updateCoreScriptSwitch.isChecked)
        gameSettings.rpg["useWebGL2"] = primitiveDataOf(useWebGL2Switch.isChecked)
        gameSettings.rpg["downscaleBitmaps"] = primitiveDataOf(downscaleBitmapsSwitch.isChecked)
        gameSettings.rpg["usePIXI6"] = primitiveDataOf(usePIXI6Switch.isChecked)
        gameSettings.rpg["fastPathEnum"] = primitiveDataOf(fastPathEnumSwitch.isChecked)
        // animateAutotiles and essentials disableautotiles both come from disableautotilesSwitch,
        // inverted here and stored as-is below, so after a save one is true exactly when the other
        // is false.
        gameSettings.rpg["animateAutotiles"] = primitiveDataOf(!disableautotilesSwitch.isChecked)
        
        gameSettings.essentials["pokefix"] = primitiveDataOf(pokefixSwitch.isChecked)
        gameSettings.essentials["inorifix"] = primitiveDataOf(inorifixSwitch.isChecked)
        gameSettings.essentials["pokeinput"] = primitiveDataOf(pokeinputSwitch.isChecked)
        gameSettings.essentials["disableautotiles"] = primitiveDataOf(disableautotilesSwitch.isChecked)

        // Only the global branch also replaces JoiPlay.settings, so the in-memory defaults match
        // what was just saved; a game save leaves them unchanged.
        if (game == null) {
            JoiPlay.settings = gameSettings
            SettingsFactory.save(gameSettings, null)
        } else {
            SettingsFactory.save(gameSettings, game)
        }
        
        // The snackbar needs the fragment's views, so it is shown on Main, while the loading and
        // saving above run on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            showSettingsSavedToast()
        }

    } catch (e: Exception) {
        // Failures from loading, reading a switch or saving are only logged with the full stack
        // trace; nothing is rethrown and the user sees no confirmation.
        JoiPlay.appContext.logUtilsLog2("Launcher : ${Log.getStackTraceString(e)}")
    }
}
