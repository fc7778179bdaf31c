package cyou.joiplay.joiplay.fragments

import android.util.Log
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.utilities.FileUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import primitives.PrimitiveValues

/**
 * Copies every switch into the settings sections and saves them. A null game targets the global
 * settings. Failures are logged, not rethrown.
 */
public suspend fun SettingsFragment.persistSettings(game: Game?) {
    try {
        val gameSettings =
            if (game == null) {
                JoiPlay.globalSettings
            } else {
                // With nothing stored for the game, the global settings object itself is edited
                // below and saved under the game.
                SettingsFactory.load(game) ?: JoiPlay.globalSettings
            }

        gameSettings.app["defFolder"] = PrimitiveValues.ofString(storagePath)
        // enableCheatsSwitch is written to app, renpy and rpg, so all three sections should stay
        // in sync.
        gameSettings.app["cheats"] = PrimitiveValues.ofBoolean(enableCheatsSwitch.isChecked)
        gameSettings.app["lockscreen"] = PrimitiveValues.ofBoolean(lockSwitch.isChecked)
        gameSettings.app["experimental"] = PrimitiveValues.ofBoolean(experimentalSwitch.isChecked)
        gameSettings.app["contentFilter"] = PrimitiveValues.ofBoolean(contentFilterSwitch.isChecked)

        gameSettings.gamepad["diagonalMovement"] = PrimitiveValues.ofBoolean(diagonalMovementSwitch.isChecked)
        gameSettings.gamepad["hideGamepad"] = PrimitiveValues.ofBoolean(hideGamepadSwitch.isChecked)

        gameSettings.renpy["cheats"] = PrimitiveValues.ofBoolean(enableCheatsSwitch.isChecked)
        gameSettings.renpy["renpy_autosave"] = PrimitiveValues.ofBoolean(autosaveSwitch.isChecked)
        gameSettings.renpy["renpy_hw_video"] = PrimitiveValues.ofBoolean(hwVideoSwitch.isChecked)
        gameSettings.renpy["renpy_phonesmallvariant"] = PrimitiveValues.ofBoolean(phonesmallvariantSwitch.isChecked)
        gameSettings.renpy["renpy_vsync"] = PrimitiveValues.ofBoolean(renpyVSYNCSwitch.isChecked)
        gameSettings.renpy["renpy_less_memory"] = PrimitiveValues.ofBoolean(renpyLessMemorySwitch.isChecked)
        gameSettings.renpy["renpy_less_updates"] = PrimitiveValues.ofBoolean(renpyLessUpdatesSwitch.isChecked)
        // The switch enables model-based rendering, so the stored flag is its inverse
        gameSettings.renpy["renpy_dont_use_gl2"] = PrimitiveValues.ofBoolean(!disableModelBasedRenderingSwitch.isChecked)
        gameSettings.renpy["renpy_recompile"] = PrimitiveValues.ofBoolean(recompileScriptsSwitch.isChecked)
        
        gameSettings.html["uselocalsaves"] = PrimitiveValues.ofBoolean(localSaveSwitch.isChecked)
        gameSettings.html["webgl"] = PrimitiveValues.ofBoolean(webGLSwitch.isChecked)
        gameSettings.html["useServer"] = PrimitiveValues.ofBoolean(useServerSwitch.isChecked)
        gameSettings.html["desktopMode"] = PrimitiveValues.ofBoolean(desktopModeSwitch.isChecked)
        gameSettings.html["allowExternalModules"] = PrimitiveValues.ofBoolean(allowExternalModulesSwitch.isChecked)

        gameSettings.rpg["debug"] = PrimitiveValues.ofBoolean(debugSwitch.isChecked)
        gameSettings.rpg["smoothScaling"] = PrimitiveValues.ofBoolean(smoothScalingSwitch.isChecked)
        gameSettings.rpg["vsync"] = PrimitiveValues.ofBoolean(vsyncSwitch.isChecked)
        gameSettings.rpg["frameSkip"] = PrimitiveValues.ofBoolean(frameSkipSwitch.isChecked)
        gameSettings.rpg["solidFonts"] = PrimitiveValues.ofBoolean(solidFontsSwitch.isChecked)
        gameSettings.rpg["pathCache"] = PrimitiveValues.ofBoolean(pathCacheSwitch.isChecked)
        gameSettings.rpg["prebuiltPathCache"] = PrimitiveValues.ofBoolean(prebuiltPathCacheSwitch.isChecked)
        gameSettings.rpg["enablePostloadScripts"] = PrimitiveValues.ofBoolean(enablePostloadScriptsSwitch.isChecked)
        gameSettings.rpg["useRuby18"] = PrimitiveValues.ofBoolean(useRuby18Switch.isChecked)
        gameSettings.rpg["useMiniz"] = PrimitiveValues.ofBoolean(useMinizSwitch.isChecked)
        gameSettings.rpg["copyText"] = PrimitiveValues.ofBoolean(copyTextToClipboardSwitch.isChecked)
        gameSettings.rpg["cheats"] = PrimitiveValues.ofBoolean(enableCheatsSwitch.isChecked)
        gameSettings.rpg["updateCoreScript"] = PrimitiveValues.ofBoolean(updateCoreScriptSwitch.isChecked)
        gameSettings.rpg["useWebGL2"] = PrimitiveValues.ofBoolean(useWebGL2Switch.isChecked)
        gameSettings.rpg["downscaleBitmaps"] = PrimitiveValues.ofBoolean(downscaleBitmapsSwitch.isChecked)
        gameSettings.rpg["usePIXI6"] = PrimitiveValues.ofBoolean(usePIXI6Switch.isChecked)
        gameSettings.rpg["fastPathEnum"] = PrimitiveValues.ofBoolean(fastPathEnumSwitch.isChecked)
        // Stored inverted here and stored directly as essentials disableautotiles, so both keys
        // come from the same switch.
        gameSettings.rpg["animateAutotiles"] = PrimitiveValues.ofBoolean(!disableautotilesSwitch.isChecked)
        
        gameSettings.essentials["pokefix"] = PrimitiveValues.ofBoolean(pokefixSwitch.isChecked)
        gameSettings.essentials["inorifix"] = PrimitiveValues.ofBoolean(inorifixSwitch.isChecked)
        gameSettings.essentials["pokeinput"] = PrimitiveValues.ofBoolean(pokeinputSwitch.isChecked)
        gameSettings.essentials["disableautotiles"] = PrimitiveValues.ofBoolean(disableautotilesSwitch.isChecked)

        // For the global case, the in-memory global settings are replaced before saving, so later
        // readers see the new values even if saving throws.
        if (game == null) {
            JoiPlay.globalSettings = gameSettings
            SettingsFactory.save(gameSettings, null)
        } else {
            SettingsFactory.save(gameSettings, game)
        }
        
        // The snackbar touches views, so it must run on Main. It is reached only when saving did
        // not throw.
        withContext(Dispatchers.Main) {
            showSettingsSavedToast()
        }

    } catch (e: Exception) {
        // Any failure goes only to the log, with no snackbar, and the caller gets no signal.
        FileUtils2.logMessage("Launcher : ${Log.getStackTraceString(e)}")
    }
}
