/*
 * Runs a sort or filter pass, chosen by onClickType, when a filter dialog's button is clicked, and
 * shows the progress dialog held in mRef while it works. Every branch uses the same order: dismiss
 * the filter dialog, show the progress dialog as non-cancelable, and launch a main-dispatcher
 * coroutine guarded by DialogDismissExceptionHandler with the branch number. That coroutine runs
 * the job, then fills the progress layout to 100 % and dismisses the dialog. What arg1, arg2 and
 * buttonView must hold depends on onClickType, and a wrong type fails at the cast.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.joiplay.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * mRef holds the progress dialog and is read through mRef.element at each use rather than captured
 * once, so a dialog that a job places in the Ref is the one finished at the end.
 */
class FilterDialogClickListener(
    val dialog: MaterialDialog,
    val mRef: Ref.ObjectRef<*>,
    val arg1: Any,
    val arg2: Any,
    val buttonView: View,
    val onClickType: Int):View.OnClickListener {
    override fun onClick(view: View?) {
        // Casts to List<String> are unchecked because of type erasure, so a list of another
        // element type passes the cast and fails only when an element is used.
        when (onClickType) {
            0 -> {
                val catalogListFragment = arg1 as CatalogListFragment
                val types = arg2 as List<String>
                val categoryButton = buttonView as MaterialButton

                dialog.dismiss()

                (mRef.element as MaterialDialog).run {
                    // Non-cancelable so the user cannot close the progress dialog while the job
                    // runs; cancelable(true) is restored just before the final dismiss.
                    cancelable(false)
                    show()
                }

                // Dispatchers.Main keeps the job and the dialog updates on the UI thread; an
                // exception thrown by the job ends the block here, so the 100 % step below is
                // skipped and the handler gets the same Ref with branch number 0.
                CoroutineScope(Dispatchers.Main).launch(DialogDismissExceptionHandler(mRef, 0)) {
                    // Reset: the saved sort over every entry (SortReloadJob).
                    SortReloadJob(catalogListFragment, types, categoryButton, mRef as Ref.ObjectRef<MaterialDialog>).run()

                    (mRef.element as MaterialDialog).run {
                        // The progress layout is set again before the labels are filled, so the
                        // lookups below resolve in that layout whatever content the job last put
                        // in the dialog.
                        setContentView(R.layout.progress_dialog)

                        findViewById<TextView>(R.id.percentLabel).text = "100 %"
                        findViewById<TextView>(R.id.progressLabel).text = "100 / 100"
                        findViewById<ProgressBar>(R.id.progressBar).progress = 100

                        cancelable(true)

                        dismiss()
                    }
                }
            }
            1 -> {
                val catalogListFragment = arg1 as CatalogListFragment
                val searchTextField = arg2 as TextInputLayout
                val searchToggleButton = buttonView as MaterialCheckBox

                dialog.dismiss()

                (mRef.element as MaterialDialog).run {
                    cancelable(false)
                    show()
                }

                // The query is stored on the fragment before the coroutine starts; a missing edit
                // text gives an empty query.
                catalogListFragment.searchQuery = searchTextField.editText?.text?.toString() ?: ""

                CoroutineScope(Dispatchers.Main).launch(DialogDismissExceptionHandler(mRef, 1)) {
                    FilterApplyJob(searchToggleButton, catalogListFragment, mRef as Ref.ObjectRef<MaterialDialog>).run()

                    (mRef.element as MaterialDialog).run {
                        setContentView(R.layout.progress_dialog)

                        findViewById<TextView>(R.id.percentLabel).text = "100 %"
                        findViewById<TextView>(R.id.progressLabel).text = "100 / 100"
                        findViewById<ProgressBar>(R.id.progressBar).progress = 100

                        cancelable(true)

                        dismiss()
                    }
                }
            }
            // Sort counterpart for LauncherFragment; here the fragment's own applySortFilter does
            // the work instead of a separate job class.
            2 -> {
                val launcherFragment = arg1 as LauncherFragment
                val types = arg2 as List<String>
                val titleButton = buttonView as MaterialButton

                dialog.dismiss()

                (mRef.element as MaterialDialog).run {
                    cancelable(false)
                    show()
                }

                CoroutineScope(Dispatchers.Main).launch(DialogDismissExceptionHandler(mRef, 2)) {
                    launcherFragment.applySortFilter(types, titleButton, mRef as Ref.ObjectRef<MaterialDialog>)

                    (mRef.element as MaterialDialog).run {
                        setContentView(R.layout.progress_dialog)

                        findViewById<TextView>(R.id.percentLabel).text = "100 %"
                        findViewById<TextView>(R.id.progressLabel).text = "100 / 100"
                        findViewById<ProgressBar>(R.id.progressBar).progress = 100

                        cancelable(true)

                        dismiss()
                    }
                }
            }
            else -> {
                // This branch takes its arguments in a different order: the checkbox comes in
                // arg1, the fragment in arg2 and the text field as buttonView.
                val searchToggleButton = arg1 as MaterialCheckBox
                val launcherFragment = arg2 as LauncherFragment
                val searchTextField = buttonView as TextInputLayout

                dialog.dismiss()

                (mRef.element as MaterialDialog).run {
                    cancelable(false)
                    show()
                }

                CoroutineScope(Dispatchers.Main).launch(DialogDismissExceptionHandler(mRef, 3)) {
                    // Unlike the other branches, this one passes the dialog itself rather than the
                    // Ref, taken from the Ref as it is at this moment.
                    applyFilter(searchToggleButton, launcherFragment, searchTextField, mRef.element as MaterialDialog)

                    (mRef.element as MaterialDialog).run {
                        setContentView(R.layout.progress_dialog)

                        findViewById<TextView>(R.id.percentLabel).text = "100 %"
                        findViewById<TextView>(R.id.progressLabel).text = "100 / 100"
                        findViewById<ProgressBar>(R.id.progressBar).progress = 100

                        cancelable(true)

                        dismiss()
                    }
                }
            }
        }
    }
}
