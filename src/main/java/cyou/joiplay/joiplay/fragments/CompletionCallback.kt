/*
 * Completion handler that posts a LauncherTask to the fragment's UI thread, but only when the job
 * ended without an exception and the shared success flag is true.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Context
import kotlin.jvm.internal.Ref

class CompletionCallback(
  val success: Ref.BooleanRef,
  val fragment: LauncherFragment,
  val ref: Ref.ObjectRef<String>,
  val context: Context,
) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    val exception =
      value as Throwable?

    if (exception == null && success.element) {
      fragment.requireActivity().runOnUiThread(LauncherTask(context, fragment, ref))
    }
  }
}
