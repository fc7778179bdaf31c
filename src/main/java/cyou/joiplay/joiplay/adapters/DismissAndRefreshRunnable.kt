/*
 * Runnable with two jobs, chosen by the public constructor used: caseIndex 0 opens the patch
 * progress dialog, and caseIndex 1 finishes a patch run. Finishing closes the dialog, shows a
 * patch_result message when an error was passed, and refreshes the adapter.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import java.io.Serializable
import kotlin.jvm.internal.Ref

class DismissAndRefreshRunnable private constructor(
    val caseIndex: Int,
    val payload: Serializable?,
    val dialog: MaterialDialog,
    val context: Context,
    val target: Any?
) : Runnable {

    constructor(
        error: Throwable?,
        builder: MaterialDialog,
        context: Context,
        adapter: GameListAdapter
    ) : this(1, error, builder, context, adapter)

    constructor(
        fileHashMap: Ref.ObjectRef<*>,
        builder: MaterialDialog,
        gameFileDao: Ref.ObjectRef<*>,
        context: Context
    ) : this(0, fileHashMap, builder, context, gameFileDao)

    // caseIndex tells which constructor built this runnable
    override fun run() {
        when (caseIndex) {
            // Passes the constructor's refs through unchanged; target holds the gameFileDao ref
            // here.
            0 -> `GameListAdapter$showPatchDialog$1$1$2`.showProgressDialog(
                payload as Ref.ObjectRef<*>,
                dialog,
                target as Ref.ObjectRef<*>,
                context
            )
            else -> {
                target as GameListAdapter
                // A null error only dismisses. A non-null error also opens a new dialog whose OK
                // button closes it through GameDialogLambda case 3.
                if (payload as Throwable? == null) {
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                    val builder = SafeMaterialDialog(context)
                    builder.message(R.string.patch_result)
                    builder.positiveButton(R.string.ok, click = GameDialogLambda(builder, 3))
                    builder.show()
                }
                // Runs on both paths, so the list redraws after any patch attempt.
                target.notifyDataSetChanged()
            }
        }
    }
}
