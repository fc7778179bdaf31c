/*
 * Loads saved settings into the switches of a settings screen, or runs a title-dialog action,
 * depending on an integer mode. The constructor takes untyped owner and argument values, and run()
 * casts them to the types that mode needs. Mode 0 treats them as a dialog reference and a Context
 * and passes both to TitleDialogActions.dismissAndShowDialog. Any other mode treats them as a
 * SettingsFragment and a Settings object. It then sets every switch from one boolean key, falling
 * back to a default when the key is missing. The lock switch is the one place where call order
 * matters, because its listener is removed while it is set and attached again afterwards.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.Settings
import kotlin.jvm.internal.Ref

// mode 0: title dialog action, otherwise: loads the stored settings into the SettingsFragment switches.
class ApplySettingsTask(
    private val owner: Any,
    private val mode: Int,
    private val argument: Any
) : Runnable {
    /**
     * The casts are unchecked against mode, so a caller that pairs a mode with the wrong owner or
     * argument types gets a ClassCastException here rather than at construction.
     */
    override fun run() {
        when (mode) {
            // Only the exact value 0 takes this branch; every other value, negative ones included,
            // loads settings.
            0 -> TitleDialogActions.dismissAndShowDialog(
                owner as Ref.ObjectRef<MaterialDialog?>,
                argument as Context
            )
            else -> {
                // The fragment's switches and default fields are read while this runs, so they
                // must already exist before the task is posted.
                val fragment = owner as SettingsFragment
                val settings = argument as Settings
                // Each switch reads one named key from one section (app, html, renpy, rpg,
                // essentials or gamepad). The third argument is the default passed to getBoolean,
                // taken from the fragment's own ...Default field where one exists.
                fragment.enableCheatsSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "cheats", settings.app, fragment.cheatsDefault
                )
                // Showing the stored value is not the user turning the lock on: the switch's
                // listener (which opens the PIN set-up) is held off while it is set.
                fragment.lockSwitch.setOnCheckedChangeListener(null)
                fragment.lockSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "lockscreen", settings.app, false
                )
                // The listener is attached only after isChecked has been set, so loading a stored
                // true does not start PIN set-up. Swapping these two lines would fire the listener
                // whenever the stored value differs from the switch's current state.
                fragment.lockSwitch.setOnCheckedChangeListener(FragmentCheckListener(fragment, 1))
                // The default comes from testing a literal version string for "-beta". That string
                // has no such suffix, so a missing key leaves the switch off.
                fragment.experimentalSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "experimental",
                    settings.app,
                    "1.20.550-patreon".contains("-beta")
                )
                fragment.contentFilterSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "contentFilter", settings.app, false
                )
                // getString takes the section first and the key second, the reverse of getBoolean.
                // The current storagePath is passed as its own default.
                fragment.storagePath = PrimitiveDataReader.getString(
                    settings.app, "defFolder", fragment.storagePath
                )
                // Local saves default to true. This is the only literal true default in this
                // method; every other switch falls back to false or to a fragment field.
                fragment.localSaveSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "uselocalsaves", settings.html, true
                )
                fragment.webGLSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "webgl", settings.html, fragment.webglDefault
                )
                fragment.useServerSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "useServer", settings.html, false
                )
                fragment.desktopModeSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "desktopMode", settings.html, false
                )
                fragment.allowExternalModulesSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "allowExternalModules", settings.html, false
                )
                fragment.autosaveSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "renpy_autosave", settings.renpy, false
                )
                fragment.hwVideoSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "renpy_hw_video", settings.renpy, false
                )
                fragment.phonesmallvariantSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "renpy_phonesmallvariant", settings.renpy, false
                )
                fragment.renpyVSYNCSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "renpy_vsync", settings.renpy, false
                )
                fragment.renpyLessMemorySwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "renpy_less_memory", settings.renpy, false
                )
                fragment.renpyLessUpdatesSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "renpy_less_updates", settings.renpy, false
                )
                // The switch shows the negation of the stored key. A missing renpy_dont_use_gl2
                // gives false, which checks the switch, and a stored true leaves it unchecked. Any
                // code that writes this switch back must invert it the same way.
                fragment.disableModelBasedRenderingSwitch.isChecked = !PrimitiveDataReader.getBoolean(
                    "renpy_dont_use_gl2", settings.renpy, false
                )
                fragment.recompileScriptsSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "renpy_recompile", settings.renpy, false
                )
                // Five of the switches read from the rpg section take their defaults from fragment
                // fields; the others fall back to false.
                fragment.useRuby18Switch.isChecked = PrimitiveDataReader.getBoolean(
                    "useRuby18", settings.rpg, fragment.useRuby18Default
                )
                fragment.useMinizSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "useMiniz", settings.rpg, false
                )
                fragment.smoothScalingSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "smoothScaling", settings.rpg, fragment.smoothScalingDefault
                )
                fragment.vsyncSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "vsync", settings.rpg, false
                )
                fragment.frameSkipSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "frameSkip", settings.rpg, false
                )
                fragment.solidFontsSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "solidFonts", settings.rpg, false
                )
                fragment.pathCacheSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "pathCache", settings.rpg, false
                )
                fragment.prebuiltPathCacheSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "prebuiltPathCache", settings.rpg, fragment.prebuiltPathCacheDefault
                )
                fragment.enablePostloadScriptsSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "enablePostloadScripts", settings.rpg, fragment.enablePostloadScriptsDefault
                )
                fragment.debugSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "debug", settings.rpg, false
                )
                fragment.copyTextToClipboardSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "copyText", settings.rpg, false
                )
                fragment.updateCoreScriptSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "updateCoreScript", settings.rpg, false
                )
                fragment.useWebGL2Switch.isChecked = PrimitiveDataReader.getBoolean(
                    "useWebGL2", settings.rpg, false
                )
                fragment.downscaleBitmapsSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "downscaleBitmaps", settings.rpg, fragment.downscaleBitmapsDefault
                )
                fragment.usePIXI6Switch.isChecked = PrimitiveDataReader.getBoolean(
                    "usePIXI6", settings.rpg, false
                )
                fragment.fastPathEnumSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "fastPathEnum", settings.rpg, fragment.fastPathEnumDefault
                )
                // The essentials switches read from a separate section. Three of the four fall
                // back to fragment fields; pokeinput falls back to false.
                fragment.pokefixSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "pokefix", settings.essentials, fragment.pokefixDefault
                )
                fragment.inorifixSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "inorifix", settings.essentials, fragment.inorifixDefault
                )
                fragment.pokeinputSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "pokeinput", settings.essentials, false
                )
                fragment.disableautotilesSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "disableautotiles", settings.essentials, fragment.disableautotilesDefault
                )
                // The last two switches read from the gamepad section and both fall back to false.
                fragment.diagonalMovementSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "diagonalMovement", settings.gamepad, false
                )
                fragment.hideGamepadSwitch.isChecked = PrimitiveDataReader.getBoolean(
                    "hideGamepad", settings.gamepad, false
                )
            }
        }
    }
}
