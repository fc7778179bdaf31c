/*
 * Dialog callback for archive handling, with `kind` choosing the action. Kind 0 and unlisted kinds
 * first check that free space covers the archive's total uncompressed size. Kind 0 then opens
 * InstallerActivity on the file, and the others hand a ZipFile to LauncherUtils.addGame; without
 * enough space both show a message instead. Kind 1 stores the picked path and asks for a password
 * first when JoiDec reports one. Kind 2 is the input callback that stores the typed text.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Intent
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.installer.InstallerActivity
import cyou.joiplay.joiplay.joidec.JoiDec
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.LauncherUtils
import dialogs.SafeMaterialDialog
import java.io.File
import java.util.Locale
import net.lingala.zip4j.ZipFile

class ZipFileCallback(val fragment: LauncherFragment, val kind: Int) : (MaterialDialog, Any) -> Unit {
  override fun invoke(dialog: MaterialDialog, value: Any) {
    when (kind) {
      0 -> {
        val file1 = value as File
        // The elvis return stops here when uncompressedSize has already closed the dialog and
        // reported a corrupted archive.
        val size = uncompressedSize(file1, dialog) ?: return

        if (FileUtils.hasFreeSpace(size)) {
          Intent(fragment.requireContext(), InstallerActivity::class.java).apply {
            data = Uri.fromFile(file1)
          }.let { fragment.startActivity(it) }
        } else {
          MaterialDialog(fragment.requireContext()).show {
            message(
              R.string.not_enough_space_for_extract,
            )
            positiveButton(R.string.ok)
          }
        }
      }
      1 -> {
        val file = value as File

        // Set first, because JoiDec.hasPassword is given this stored path rather than the file
        // itself.
        fragment.tempPath = file.absolutePath

        if (JoiDec.hasPassword(fragment.tempPath)) {
          // Only files ending in .zip, in any case, get the password prompt. Other
          // password-protected archives are refused with an information dialog.
          if (file.extension
              .lowercase(Locale.ROOT)
              .contentEquals("zip")
          ) {
            MaterialDialog(fragment.requireContext()).show {
              message(R.string.type_password)

              // The typed text is handed to kind 2 below, which stores it in fragment.tempFolder.
              input(callback = ZipFileCallback(fragment, 2))

              positiveButton(R.string.next, click = ProgressDialogCallback(fragment, 2))
            }
          } else {
            MaterialDialog(fragment.requireContext()).show {
              title(R.string.information)
              message(R.string.cannot_handle_as_zip)
              positiveButton(R.string.ok)
            }
          }
        } else {
          // Archives without a password go straight to import, with no prompt.
          fragment.importArchive()
        }
      }
      2 -> {
        val text = value as CharSequence

        fragment.tempFolder = text.toString()
      }
      else -> {
        val file1 = value as File

        val size = uncompressedSize(file1, dialog) ?: return

        if (FileUtils.hasFreeSpace(size)) {
          // The archive is opened again as a new ZipFile here; the one used for the size check is
          // not reused.
          LauncherUtils.addGame(
            fragment.requireContext(),
            fragment.gListView,
            ZipFile(file1),
            LauncherFragmentAction(fragment, 3),
          )
        } else {
          MaterialDialog(fragment.requireContext()).show {
            message(
              R.string.not_enough_space_for_extract,
            )
            positiveButton(R.string.ok)
          }
        }
      }
    }
  }

  /**
   * Totals the uncompressed size of every entry so the space check covers the whole extracted
   * archive. For example, two 40 MB entries need 80 MB free. A header list that cannot be read
   * closes the dialog, is reported to the user as a corrupted archive and gives null.
   */
  private fun uncompressedSize(file: File, dialog: MaterialDialog): Long? =
    try {
      ZipFile(file).fileHeaders.sumOf { it.uncompressedSize }
    } catch (e: Exception) {
      dialog.dismiss()

      SafeMaterialDialog(fragment.requireContext()).show {
        title(R.string.information)
        message(R.string.corrupted_archive)
        positiveButton(R.string.ok)
      }
      null
    }
}
