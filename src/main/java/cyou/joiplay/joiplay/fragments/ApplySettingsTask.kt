package cyou.joiplay.joiplay.fragments

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import app.tls.BitmapConverter
import cyou.joiplay.commons.models.Settings
import kotlin.jvm.internal.Ref

// mode 0: title dialog action, otherwise: loads the stored settings into the SettingsFragment switches.
class ApplySettingsTask(
    private val owner: Any,
    private val mode: Int,
    private val argument: Any
) : Runnable {
    /**
     * The types of owner and argument depend on mode: mode 0 needs a Ref.ObjectRef and a Context,
     * any other mode a SettingsFragment and a Settings. Unchecked casts, so a mismatch throws
     * ClassCastException.
     */
    override fun run() {
        when (mode) {
            0 -> TitleDialogActions.dismissAndShowDialog(
                owner as Ref.ObjectRef<MaterialDialog?>,
                argument as Context
            )
            else -> {
                val fragment = owner as SettingsFragment
                val settings = argument as Settings
                // Each switch reads one named key from one section (app, html, renpy, rpg,
                // essentials or gamepad). The third argument is the default passed to getFlag,
                // taken from the fragment's own ...Default field where one exists.
                fragment.enableCheatsSwitch.isChecked = BitmapConverter.getFlag(
                    "cheats", settings.app, fragment.cheatsDefault
                )
                fragment.lockSwitch.isChecked = BitmapConverter.getFlag(
                    "lockscreen", settings.app, false
                )
                // The literal never contains "-beta", so this default is always false.
                fragment.experimentalSwitch.isChecked = BitmapConverter.getFlag(
                    "experimental",
                    settings.app,
                    "1.20.550-patreon".contains("-beta")
                )
                fragment.contentFilterSwitch.isChecked = BitmapConverter.getFlag(
                    "contentFilter", settings.app, false
                )
                // getSetting takes the section first and the key second, the reverse of getFlag.
                // The current storagePath is passed as its own default.
                fragment.storagePath = BitmapConverter.getSetting(
                    settings.app, "defFolder", fragment.storagePath
                )
                // This is the only hard-coded true default in this method.
                fragment.localSaveSwitch.isChecked = BitmapConverter.getFlag(
                    "uselocalsaves", settings.html, true
                )
                fragment.webGLSwitch.isChecked = BitmapConverter.getFlag(
                    "webgl", settings.html, fragment.webglDefault
                )
                fragment.useServerSwitch.isChecked = BitmapConverter.getFlag(
                    "useServer", settings.html, false
                )
                fragment.desktopModeSwitch.isChecked = BitmapConverter.getFlag(
                    "desktopMode", settings.html, false
                )
                fragment.allowExternalModulesSwitch.isChecked = BitmapConverter.getFlag(
                    "allowExternalModules", settings.html, false
                )
                // Keys in settings.renpy carry a renpy_ prefix, while rpg and html keys have none.
                fragment.autosaveSwitch.isChecked = BitmapConverter.getFlag(
                    "renpy_autosave", settings.renpy, false
                )
                fragment.hwVideoSwitch.isChecked = BitmapConverter.getFlag(
                    "renpy_hw_video", settings.renpy, false
                )
                fragment.phonesmallvariantSwitch.isChecked = BitmapConverter.getFlag(
                    "renpy_phonesmallvariant", settings.renpy, false
                )
                fragment.renpyVSYNCSwitch.isChecked = BitmapConverter.getFlag(
                    "renpy_vsync", settings.renpy, false
                )
                fragment.renpyLessMemorySwitch.isChecked = BitmapConverter.getFlag(
                    "renpy_less_memory", settings.renpy, false
                )
                fragment.renpyLessUpdatesSwitch.isChecked = BitmapConverter.getFlag(
                    "renpy_less_updates", settings.renpy, false
                )
                // Inverted: the switch shows the opposite of the stored renpy_dont_use_gl2 flag,
                // so a false default leaves it checked.
                fragment.disableModelBasedRenderingSwitch.isChecked = !BitmapConverter.getFlag(
                    "renpy_dont_use_gl2", settings.renpy, false
                )
                fragment.recompileScriptsSwitch.isChecked = BitmapConverter.getFlag(
                    "renpy_recompile", settings.renpy, false
                )
                fragment.useRuby18Switch.isChecked = BitmapConverter.getFlag(
                    "useRuby18", settings.rpg, fragment.useRuby18Default
                )
                fragment.useMinizSwitch.isChecked = BitmapConverter.getFlag(
                    "useMiniz", settings.rpg, false
                )
                fragment.smoothScalingSwitch.isChecked = BitmapConverter.getFlag(
                    "smoothScaling", settings.rpg, fragment.smoothScalingDefault
                )
                fragment.vsyncSwitch.isChecked = BitmapConverter.getFlag(
                    "vsync", settings.rpg, false
                )
                fragment.frameSkipSwitch.isChecked = BitmapConverter.getFlag(
                    "frameSkip", settings.rpg, false
                )
                fragment.solidFontsSwitch.isChecked = BitmapConverter.getFlag(
                    "solidFonts", settings.rpg, false
                )
                fragment.pathCacheSwitch.isChecked = BitmapConverter.getFlag(
                    "pathCache", settings.rpg, false
                )
                fragment.prebuiltPathCacheSwitch.isChecked = BitmapConverter.getFlag(
                    "prebuiltPathCache", settings.rpg, fragment.prebuiltPathCacheDefault
                )
                fragment.enablePostloadScriptsSwitch.isChecked = BitmapConverter.getFlag(
                    "enablePostloadScripts", settings.rpg, fragment.enablePostloadScriptsDefault
                )
                fragment.debugSwitch.isChecked = BitmapConverter.getFlag(
                    "debug", settings.rpg, false
                )
                fragment.copyTextToClipboardSwitch.isChecked = BitmapConverter.getFlag(
                    "copyText", settings.rpg, false
                )
                fragment.updateCoreScriptSwitch.isChecked = BitmapConverter.getFlag(
                    "updateCoreScript", settings.rpg, false
                )
                fragment.useWebGL2Switch.isChecked = BitmapConverter.getFlag(
                    "useWebGL2", settings.rpg, false
                )
                fragment.downscaleBitmapsSwitch.isChecked = BitmapConverter.getFlag(
                    "downscaleBitmaps", settings.rpg, fragment.downscaleBitmapsDefault
                )
                fragment.usePIXI6Switch.isChecked = BitmapConverter.getFlag(
                    "usePIXI6", settings.rpg, false
                )
                fragment.fastPathEnumSwitch.isChecked = BitmapConverter.getFlag(
                    "fastPathEnum", settings.rpg, fragment.fastPathEnumDefault
                )
                // Essentials flags mostly take their defaults from fragment fields; only pokeinput
                // uses a fixed false.
                fragment.pokefixSwitch.isChecked = BitmapConverter.getFlag(
                    "pokefix", settings.essentials, fragment.pokefixDefault
                )
                fragment.inorifixSwitch.isChecked = BitmapConverter.getFlag(
                    "inorifix", settings.essentials, fragment.inorifixDefault
                )
                fragment.pokeinputSwitch.isChecked = BitmapConverter.getFlag(
                    "pokeinput", settings.essentials, false
                )
                fragment.disableautotilesSwitch.isChecked = BitmapConverter.getFlag(
                    "disableautotiles", settings.essentials, fragment.disableautotilesDefault
                )
                // The gamepad section holds only these two flags, both defaulting to false.
                fragment.diagonalMovementSwitch.isChecked = BitmapConverter.getFlag(
                    "diagonalMovement", settings.gamepad, false
                )
                fragment.hideGamepadSwitch.isChecked = BitmapConverter.getFlag(
                    "hideGamepad", settings.gamepad, false
                )
            }
        }
    }
}
