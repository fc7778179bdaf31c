/*
 * Builds each game-menu dialog on the card's context through SafeMaterialDialog. Slow work such as
 * the RGSS archive search and decryption runs on Dispatchers.IO, fills a Ref, then switches to
 * Dispatchers.Main to show the outcome. Edits and removals go through GlobalStore's game map and
 * the adapter's games and gamesSnapshot lists, then notify the adapter. Choices made inside a
 * dialog live in Ref holders that its listeners write and the save listener reads.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.doAfterTextChanged
import app.config.GlobalStore
import app.options.DialogActions
import app.options.GameOptions
import app.options.Option
import app.options.OptionTextCallback
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.afollestad.materialdialogs.checkbox.isCheckPromptChecked
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.files.fileChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.DialogActionCallback3
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.options.Options.ControlType
import cyou.joiplay.joiplay.options.Options.OptionType
import cyou.joiplay.joiplay.utilities.AppConstants
import dialogs.SafeMaterialDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

// The dialogs behind the game menu's entries (GameSelection): edit, remove, per-game options,
// RGSS archive extraction, project decryption and patches.

/** "Edit": title, icon path, engine and version; Save stores them (GameEditSaveListener). */
fun showGameEditDialog(holder: FileViewHolder, adapter: GameListAdapter, game: Game) {
    val context = holder.itemView.context
    val dialog = SafeMaterialDialog(context).customView(R.layout.dialog_game_edit, scrollable = true)
    val view = dialog.getCustomView()
    val titleField = view.findViewById<TextInputLayout>(R.id.editTitle)
    val iconField = view.findViewById<TextInputLayout>(R.id.editIcon)
    val versionField = view.findViewById<TextInputLayout>(R.id.editVersion)
    val typeButton = view.findViewById<Button>(R.id.editType)
    titleField.editText?.setText(game.title)
    iconField.editText?.setText(game.icon ?: "")
    versionField.editText?.setText(game.version ?: "")
    // These holders start with the game's own values, so Save keeps the engine and version
    // unchanged when the user leaves them alone; GameFieldClickListener writes type and the text
    // watcher below writes version.
    val type = Ref.ObjectRef<String>().also { it.element = game.type }
    val version = Ref.ObjectRef<String?>().also { it.element = game.version }
    versionField.editText?.doAfterTextChanged { version.element = it?.toString() }
    // Shows the engine's display name, or the raw type id when ENGINE_NAMES has no entry for it.
    typeButton.text = AppConstants.ENGINE_NAMES[game.type] ?: game.type
    typeButton.setOnClickListener(GameFieldClickListener(context, AppConstants.ENGINE_NAMES, game, type, typeButton))
    val save = GameEditSaveListener(
        Ref.ObjectRef(), titleField, Ref.ObjectRef(), iconField, game, type, version, holder, adapter, context, dialog
    )
    // With auto-dismiss off, pressing Save leaves the dialog open unless the save listener closes
    // it, which is why Cancel dismisses explicitly.
    dialog.noAutoDismiss()
    dialog.positiveButton(R.string.save) { save.onClick(it.view) }
    dialog.negativeButton(R.string.cancel) { it.dismiss() }
    dialog.show()
}

/** "Remove game": asks first; with the box ticked the game's folder is deleted too. */
fun showRemoveGameDialog(holder: FileViewHolder, adapter: GameListAdapter, game: Game) {
    val context = holder.itemView.context
    // Built here but shown only once deletion starts; it cannot be cancelled, so the user cannot
    // close it while files are being removed.
    val progress = SafeMaterialDialog(context).customView(R.layout.prompt_progress).cancelable(false)
    SafeMaterialDialog(context).show {
        title(R.string.removeGame)
        message(R.string.remove_the_game_from_the_list)
        checkBoxPrompt(R.string.delete_game_files) {}
        positiveButton(R.string.yes) {
            // A null folder means only the list entry goes and the game's files stay on disk.
            val folder = if (it.isCheckPromptChecked()) File(game.folder) else null
            DeleteDialogCallback(progress, game, folder, adapter, context, holder).invoke(it)
        }
        negativeButton(R.string.no)
    }
}

/** Named by DeleteDialogCallback: deletes the files (if any), then drops the game from the map and the list. */
suspend fun showDeleteDialog(
    dialog: MaterialDialog, progDialog: MaterialDialog, item: Game, file: File?,
    owner: GameListAdapter, context: Context?, viewHolder: FileViewHolder,
) {
    dialog.dismiss()
    progDialog.show()
    // Suspends until this returns, so the game map is changed only after the files are handled;
    // the progress layout's text view is passed in along with it.
    showDeleteProgress(file, progDialog.getCustomView().findViewById<AppCompatTextView>(R.id.textView), context ?: viewHolder.itemView.context)
    val gameMap = GlobalStore.getGameMap()
    // The entry is removed by id from the stored map and saved, then taken out of both adapter
    // lists so neither the shown list nor its snapshot keeps it.
    gameMap.map.remove(item.id)
    gameMap.save()
    owner.games.remove(item)
    owner.gamesSnapshot.remove(item)
    owner.notifyDataSetChanged()
    progDialog.dismiss()
}

/** "Game options": settings of this game only, saved into its own settings file (DialogOptionsCallback kind 1). */
fun showGameOptions(context: Context, game: Game) {
    // Falls back to the global settings when the game has no settings of its own.
    val settings = SettingsFactory.load(game) ?: GlobalStore.getSettings()
    // Ren'Py engine types read cheats from the renpy settings and every other type reads from rpg;
    // speedUp always comes from rpg.
    val group = if (game.type.startsWith("renpy")) "renpy" else "rpg"
    val gameOptions = GameOptions(game)
    // Options are keyed by name, so these two replace any same-named entries GameOptions already
    // holds.
    listOf(
        Option("cheats", PrimitiveDataReader.getBoolean("cheats", if (group == "renpy") settings.renpy else settings.rpg, true),
            OptionType.Boolean, ControlType.Switch, group, R.string.option_cheats, R.string.option_cheats_description),
        Option("speedUp", PrimitiveDataReader.getString(settings.rpg, "speedUp", "1"), OptionType.String,
            ControlType.SingleChoiceDialog, "rpg", R.string.option_speed_up, R.string.option_speed_up_description, listOf("1", "2", "3", "4")),
    ).forEach { gameOptions.options[it.name] = it }

    val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    gameOptions.options.values.forEach { option ->
        val row = LayoutInflater.from(context).inflate(gameOptions.layoutOf(option.controlType)!!, list, false)
        row.findViewById<TextView>(R.id.game_option_title).setText(option.titleRes)
        row.findViewById<TextView>(R.id.game_option_text).setText(option.textRes)
        when (option.controlType) {
            ControlType.Switch -> row.findViewById<SwitchMaterial>(R.id.game_option_switch).apply {
                // A Switch option holds a Boolean value; changes only update option.value, and
                // nothing is stored until Save.
                isChecked = option.value as Boolean
                setOnCheckedChangeListener { _, checked -> option.value = checked }
            }
            else -> row.findViewById<MaterialButton>(R.id.game_option_button).apply {
                text = option.value.toString()
                setOnClickListener {
                    // Non-switch options must carry a choice list. The current value's position is
                    // preselected: speedUp "2" in ["1","2","3","4"] gives index 1, and a value
                    // missing from the list gives -1.
                    val items = option.options!!.map { it.toString() }
                    SafeMaterialDialog(context).show {
                        listItemsSingleChoice(items = items, initialSelection = items.indexOf(option.value.toString()),
                            selection = OptionTextCallback(gameOptions, option, this@apply))
                    }
                }
            }
        }
        list.addView(row)
    }
    SafeMaterialDialog(context).show {
        title(R.string.game_menu_options)
        customView(view = list, scrollable = true)
        positiveButton(R.string.save, click = DialogOptionsCallback(gameOptions, 1))
        negativeButton(R.string.cancel)
    }
}

/** The RGSS archive entry: finds the game's archive and offers to extract it into the game folder. */
fun offerRgssExtraction(context: Context, game: Game) {
    // The search runs off the main thread, and findRgssaFile leaves the ref null when it finds no
    // archive.
    CoroutineScope(Dispatchers.IO).launch {
        val archive = Ref.ObjectRef<File?>()
        findRgssaFile(archive, game)
        withContext(Dispatchers.Main) {
            val file = archive.element
            val dialog = SafeMaterialDialog(context)
            // Without an archive the dialog is only a notice with an OK button.
            if (file == null) {
                dialog.message(R.string.rgss_archive_missing).positiveButton(android.R.string.ok)
            } else {
                dialog.title(text = file.name).message(R.string.rgss_archive_extract)
                // DialogActions kind 2 receives the dialog, the context and the archive it will
                // extract.
                dialog.positiveButton(R.string.yes, click = DialogActions(dialog, 2, context, file))
                dialog.negativeButton(R.string.no)
            }
            dialog.show()
        }
    }
}

/** "Decrypt resources": decrypts the project off the main thread (decryptGame) and tells the result. */
fun runDecryptProject(context: Context, game: Game) {
    CoroutineScope(Dispatchers.IO).launch {
        // The flag starts false, so a decryption that never sets it is reported as failed.
        val decrypted = Ref.BooleanRef()
        decryptGame(decrypted, game)
        withContext(Dispatchers.Main) {
            SafeMaterialDialog(context)
                .message(if (decrypted.element) R.string.decrypt_done else R.string.decrypt_failed)
                .positiveButton(android.R.string.ok)
                .show()
        }
    }
}

/** "Apply patch": a .rga package picked in the chooser is applied to the game (PatchDialogCallback). */
fun showPatchDialog(holder: FileViewHolder, adapter: GameListAdapter, game: Game) {
    val context = holder.itemView.context
    // The chooser opens in the app's defFolder setting, or at the external storage root when that
    // setting is absent.
    val defFolder = PrimitiveDataReader.getString(GlobalStore.getSettings().app, "defFolder", Environment.getExternalStorageDirectory().absolutePath)
    val dialog = SafeMaterialDialog(context).title(R.string.game_menu_patch)
    // The filter casts the callback's result to Boolean, and DialogActionCallback3 kind 8 decides
    // which entries the chooser lists.
    dialog.fileChooser(context, File(defFolder), filter = { DialogActionCallback3(8)(it) as Boolean },
        selection = PatchDialogCallback(adapter, context, game, holder, dialog))
    dialog.show()
}
