/*
 * Callback whose `kind` picks between two flows. Kind 0 is a dialog action: once the game entry
 * has a title, it closes the earlier dialog and opens a non-cancelable version prompt. That prompt
 * is prefilled with the entry's version and wired to SearchTextWatcher, ContextDialogAction and
 * ProgressDialogCallback. Other kinds act as an extraction completion handler: they post
 * DismissDialogTask on failure and then post LauncherTask.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import android.content.Context
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlin.jvm.internal.Ref

class ExtractionCallback(
  val fragment: LauncherFragment,
  val first: Any?,
  val second: Any?,
  val kind: Int,
) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    when (kind) {
      0 -> {
        val dialog =
          value as MaterialDialog
        val nixPath =
          first as MaterialDialog
        val archive =
          second as Context

        // With an empty title nothing happens, so the current dialog stays open and no version
        // prompt appears.
        if (fragment.gameEntry.title.isNotEmpty()) {
          nixPath.dismiss()

          // Skipped once the fragment is no longer attached, because requireContext() would then
          // throw IllegalStateException.
          if (fragment.isAdded && !fragment.isDetached) {
            SafeMaterialDialog(fragment.requireContext()).show {
              customView(R.layout.version_dialog)

              val layout = getCustomView().findViewById<TextInputLayout>(R.id.text_field)

              layout.editText?.text?.append(
                fragment.gameEntry.version,
              )

              layout.editText?.addTextChangedListener(
                SearchTextWatcher(fragment, 2),
              )

              cancelable(false)

              positiveButton(R.string.next, click = ContextDialogAction(fragment, archive, 2))

              negativeButton(R.string.cancel, click = ProgressDialogCallback(fragment, 4))
            }
          }
        }
      }
      else -> {
        val err =
          value as Throwable?
        @Suppress("UNCHECKED_CAST")
        val ref =
          first as Ref.ObjectRef<MaterialDialog?>
        @Suppress("UNCHECKED_CAST")
        val path =
          second as Ref.ObjectRef<String>

        // The block runs only when extraction failed, but execution still continues below it, so
        // LauncherTask is posted in both the failure and the success case.
        err?.run {
          fragment.requireActivity().runOnUiThread(DismissDialogTask(2, fragment, ref))
          JoiPlay.appContext.logUtilsLog2("Could not extract file. ${Log.getStackTraceString(err)}")
        }

        fragment.requireActivity().runOnUiThread(LauncherTask(fragment, ref, path, 2))
      }
    }
  }
}
