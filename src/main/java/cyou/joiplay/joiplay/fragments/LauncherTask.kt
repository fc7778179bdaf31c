/*
 * Runs one of three follow-up steps for the launcher fragment, chosen by kind, with the untyped
 * slots first and second cast to whatever that branch expects. Kind 0 hands a game list and a
 * title input layout to postGameTitleLayout. Kind 1, built by the secondary constructor, closes
 * the progress dialog and then opens the game entry dialog. Any other kind rebuilds the game list,
 * resets the layout mode and closes the progress dialog, then offers font conversion for rpgmxp
 * and mkxp-z games.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.GameListAdapter
import cyou.joiplay.joiplay.utilities.DialogDismissCallback
import cyou.joiplay.joiplay.utilities.GameEntry
import app.options.DialogActions
import dialogs.SafeMaterialDialog
import java.io.File
import kotlin.jvm.internal.Ref

class LauncherTask(
    val fragment: LauncherFragment,
    val first: Any?,
    val second: Any?,
    val kind: Int,
) : Runnable {
    /**
     * Puts the ref in first and the context in second, the order the kind 1 branch casts them in;
     * any other order throws ClassCastException.
     */
    constructor(context: Context, fragment: LauncherFragment, ref: Ref.ObjectRef<*>) :
        this(fragment, ref, context, kind = 1)

    override fun run() {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                fragment.postGameTitleLayout(first as List<GameEntry>, second as TextInputLayout)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val progressDialog = (first as Ref.ObjectRef<MaterialDialog?>)
                val context = second as Context
                // The !! throws NullPointerException if the ref was never filled with a dialog.
                progressDialog.element!!.dismiss()
                fragment.showGameEntryDialog(context)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val progressDialog = (first as Ref.ObjectRef<MaterialDialog?>)
                @Suppress("UNCHECKED_CAST")
                val executableFile = (second as Ref.ObjectRef<File?>)
                // A fresh adapter is built from the current games and colorPrimaryDark each time.
                fragment.gListView.setAdapter(GameListAdapter(fragment.games, fragment.colorPrimaryDark))
                fragment.gListView.adapter?.notifyDataSetChanged()
                fragment.setLayoutMode(null, null)
                progressDialog.element!!.dismiss()
                // The prompt needs an executable and a type of exactly rpgmxp or mkxp-z; for
                // example, a type of "rpgmvx" skips it.
                if (executableFile.element != null &&
                    (fragment.gameEntry.type.contentEquals("rpgmxp") or
                        fragment.gameEntry.type.contentEquals("mkxp-z"))
                ) {
                    val ctx = fragment.requireContext()
                    // The File is read out of the ref now, so the yes action keeps this file even
                    // if the ref is later reassigned.
                    val fileCopy = executableFile.element!!
                    val dialog = SafeMaterialDialog(ctx)
                    dialog.message(R.string.converting_font)
                    dialog.positiveButton(R.string.yes, click = DialogActions(dialog, 2, ctx, fileCopy))
                    dialog.negativeButton(R.string.no, click = DialogDismissCallback(dialog, 4))
                    dialog.show()
                }
            }
        }
    }
}
