package cyou.joiplay.joiplay.adapters

import app.config.GlobalStore

import android.content.Intent
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.models.SettingsFactory
import app.documents.DocumentImporter
import app.options.GameOptions
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.fragments.LauncherFragment
import cyou.joiplay.joiplay.fragments.importFolder

// Dialog callback: kind 0 opens the document tree picker, any other kind
// writes the edited options back into the settings and saves them.
class DialogOptionsCallback(private val target: Any?, private val kind: Int) : Function1<MaterialDialog, Unit> {
    override operator fun invoke(dialog: MaterialDialog) {
        when (kind) {
            0 -> {
                // A null target does nothing; a non-null target of another type throws
                // ClassCastException.
                val importer = target as DocumentImporter?
                if (importer != null) {
                    Log.d("JoiFile", "openFolder")
                    // The picked tree goes to the launcher's folder import.
                    (MainActivity.findTopFragment(importer.host.supportFragmentManager) as? LauncherFragment)
                        ?.let { launcher -> importer.filePickedCallback = { uri -> launcher.importFolder(uri) } }
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    // The picked tree comes back through the host's activity result with this same
                    // request code, so both sides must use the same number.
                    importer.host.startActivityForResult(intent, 61469)
                }
            }
            else -> {
                val gameOptions = target as GameOptions
                // The game's own settings (else a fresh copy of the global ones), so the global
                // settings in memory keep their values.
                val settings = SettingsFactory.load(gameOptions.game) ?: SettingsFactory.load()
                // An option whose parent matches none of the listed groups is skipped and not
                // stored.
                gameOptions.options.values.forEach { option ->
                    val map = when (option.parent) {
                        "essentials" -> settings.essentials
                        "renpy" -> settings.renpy
                        "html" -> settings.html
                        "rpg" -> settings.rpg
                        "others" -> settings.others
                        "ruffle" -> settings.ruffle
                        "gamepad" -> settings.gamepad
                        "app" -> settings.app
                        else -> null
                    } ?: return@forEach
                    // An existing name is overwritten; a new name adds an entry to that group.
                    map[option.name] = GameOptions.toPrimitiveData(option)
                }
                Log.d("Options", settings.toString())
                // Saved once, after every option is written, for the game these options belong to.
                SettingsFactory.save(settings, gameOptions.game)
            }
        }
    }
}
