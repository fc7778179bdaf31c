/*
 * Handles clicks that open list dialogs or run settings actions; onClickType chooses what arg1 and
 * arg2 hold and which fragment type fragment must be. Types 0 and 1 open multi-choice dialogs
 * whose picks go to SortOptionCallback. Type 2 deletes installed RTP folders, and any other value
 * opens the speed-up single-choice dialog. The dialogs only forward selections to callbacks, and
 * saving and refreshing happen there or in the passed functions.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.RtpManager
import cyou.joiplay.joiplay.utilities.LauncherUtils
import kotlin.jvm.internal.Ref
import java.io.File

class FragmentClickListener(
    val fragment: Fragment,
    val arg1: Any,
    val arg2: Any,
    val onClickType: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        when (onClickType) {
            0 -> {
                val prefixes = arg1 as Array<String>
                val filterButtonText = arg2 as () -> Unit
                (fragment as CatalogListFragment).run {
                    // Inside run, this.prefixes is the fragment's current selection and the bare
                    // prefixes is the local array from arg1, which shadows the member. Each
                    // selected string becomes its index in that array: for the array [A, B, C] and
                    // a selection [C] the result is [2], and a string not in the array gives -1.
                    val initialSelection = this.prefixes.map { prefixes.indexOf(it) }.toIntArray()
                    MaterialDialog(requireContext()).show {
                        listItemsMultiChoice(
                            res = R.array.prefixes,
                            initialSelection = initialSelection,
                            selection = SortOptionCallback(this@run, filterButtonText, 1)
                        )
                        positiveButton(R.string.confirm)
                        // Cancel clears the selection to an empty list and still calls the refresh
                        // function, so cancelling leaves no prefixes selected instead of keeping
                        // the previous ones.
                        negativeButton(
                            R.string.cancel,
                            null,
                            fun(_: MaterialDialog) {
                                this@run.prefixes = arrayListOf()
                                filterButtonText()
                            })
                    }
                }
            }

            1 -> {
                val prefixes = arg1 as Array<String>
                val onSelect = arg2 as (() -> Unit)
                (fragment as LauncherFragment).run {
                    // pendingItems is the fragment's current engine choice, and prefixes here is
                    // again the local array, matched the same way as in type 0.
                    val initialSelection = pendingItems.map { prefixes.indexOf(it) }.toIntArray()
                    MaterialDialog(requireContext()).show {
                        listItemsMultiChoice(
                            res = R.array.engines_array,
                            initialSelection = initialSelection,
                            selection = SortOptionCallback(this@run, onSelect, 2)
                        )
                        positiveButton(R.string.confirm)
                        negativeButton(
                            R.string.cancel,
                            null,
                            fun(_: MaterialDialog) {
                                pendingItems = arrayListOf()
                                onSelect()
                            })
                    }
                }
            }

            2 -> {
                val supportedTypes = arg2 as List<String>
                (fragment as SettingsFragment).run {
                    // The snackbar is shown before the deletions, which run synchronously on the
                    // thread that delivered the click.
                    LauncherUtils.showSnackbar(requireContext(), (arg1 as Button).rootView, R.string.process_clean_rtp)
                    supportedTypes.forEach {
                        val rtpManager = RtpManager(requireContext(), it)
                        // Errors are swallowed per type, so a failure for one type does not stop
                        // the folders of later types from being removed.
                        try {
                            val rtpPath = rtpManager.getInstallPath()
                            val rtpDir = File(rtpPath)
                            if (rtpDir.exists()) {
                                FileUtils.deleteDirectory(rtpDir)
                            }
                        } catch (e: Exception) {
                            // noop
                        }
                    }
                }
            }

            else -> {
                val speedUpOptions = arg1 as List<String>
                // The Ref lets the selection callback write into the same Settings object that the
                // caller holds.
                val settings = arg2 as Ref.ObjectRef<Settings>
                (fragment as SettingsFragment).run {
                    // The current value is read from the rpg settings under speedUp, with 1 as the
                    // default, and its position in speedUpOptions becomes the initial choice.
                    MaterialDialog(requireContext()).show {
                        listItemsSingleChoice(
                            items = speedUpOptions,
                            initialSelection = speedUpOptions.indexOf(PrimitiveDataReader.getString(settings.element.rpg, "speedUp", "1")),
                            // The pick shows on the button and is saved (SettingsOptionSelectedCallback kind 3).
                            selection = SettingsOptionSelectedCallback(this@run, settings, speedUpOptions, 3))
                    }
                }
            }
        }
    }
}
