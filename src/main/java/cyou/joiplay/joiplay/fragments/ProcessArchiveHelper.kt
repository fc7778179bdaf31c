package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import kotlin.jvm.internal.Ref

/**
 * The reactions of the archive import (the ones processArchive2 shows) for ArchiveDialogAction
 * kinds 0 to 3: each closes the progress dialog first.
 */
internal object ProcessArchiveHelper {
    /** Not enough free space for the extracted archive. */
    fun dismissProgressAndShowMessage(progressDialogRef: Ref.ObjectRef<MaterialDialog?>, fragment: LauncherFragment) {
        progressDialogRef.element?.dismiss()
        val dialog = MaterialDialog(fragment.requireContext())
        dialog.message(res = R.string.not_enough_space_for_extract)
        dialog.positiveButton(res = R.string.ok)
        dialog.show()
    }

    /** The archive lists no files or could not be extracted. */
    fun dismissProgressAndShowTitledMessage(progressDialogRef: Ref.ObjectRef<MaterialDialog?>, fragment: LauncherFragment) =
        dismissProgressAndShowError(progressDialogRef, fragment, R.string.dialog_could_not_extract_file)

    /** No engine was recognised in the archive. */
    fun dismissProgressAndShowFailure(progressDialogRef: Ref.ObjectRef<MaterialDialog?>, fragment: LauncherFragment) =
        dismissProgressAndShowError(progressDialogRef, fragment, R.string.game_not_recognized)

    private fun dismissProgressAndShowError(progressDialogRef: Ref.ObjectRef<MaterialDialog?>, fragment: LauncherFragment, message: Int) {
        progressDialogRef.element?.dismiss()
        val dialog = MaterialDialog(fragment.requireContext())
        dialog.title(res = R.string.information)
        dialog.message(res = message)
        dialog.positiveButton(res = R.string.ok)
        dialog.show()
    }

    /** The archive was unpacked: the entry dialog opens for the new game. */
    fun dismissProgressAndRefresh(progressDialogRef: Ref.ObjectRef<MaterialDialog?>, fragment: LauncherFragment) {
        progressDialogRef.element?.dismiss()
        fragment.postDeferredUpdate()
        fragment.showGameEntryDialog(fragment.requireContext())
    }
}
