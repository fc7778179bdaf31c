/*
 * Dispatches a click to one of three behaviours chosen by the integer `value`, and casts
 * `context`, `value2` and `fileManager` to types that depend on that choice. Case 0 animates a
 * gamepad button and asks whether to close the game. Case 1 swaps visibility between the gamepad
 * layout and the debug layout. Case 2 opens a file chooser and stores the chosen path in an
 * option. Callers must pass arguments of the types the selected case casts to, or the click throws
 * ClassCastException.
 */
package app.ui.listeners

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import callbacks.CancelClickListener
import callbacks.ConfirmCallback
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.fileChooser
import com.afollestad.materialdialogs.files.selectedFile
import app.options.GameOptions
import app.options.Option
import cyou.joiplay.joipad.GamePadActivity
import cyou.joiplay.joipad.R
import cyou.joiplay.joipad.view.GamePadButton

class ActionClickListener(
    val context: Any,
    val value: Int,
    val value2: Any,
    val fileManager: Any,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The selector is fixed at construction; any value other than 0, 1 or 2 makes the click do
        // nothing.
        when (value) {
            // Expects context as GamePadActivity, value2 as the Activity that hosts the dialog and
            // fileManager as the GamePadButton to animate.
            0 -> {
                (context as GamePadActivity).actionCallback?.onAction()
                val activity = value2 as Activity
                val shake = AnimationUtils.loadAnimation(activity, R.anim.button_touch)
                val gpb = fileManager as GamePadButton
                gpb.startAnimation(shake)
                // "No" goes to CancelClickListener, and "yes" goes to ConfirmCallback with this
                // context and the code 1.
                AlertDialog.Builder(activity)
                    .setTitle(R.string.close)
                    .setMessage(R.string.close_game_message)
                    .setNegativeButton(R.string.no, CancelClickListener())
                    .setPositiveButton(R.string.yes, ConfirmCallback(context, 1))
                    .create()
                    .show()
            }

            // Expects value2 as the gamepad LinearLayout and fileManager as the debug
            // RelativeLayout.
            1 -> {
                (context as GamePadActivity).actionCallback?.onAction()
                val gamepadLayout = value2 as LinearLayout
                val debugLayout = fileManager as RelativeLayout
                // Only the gamepad layout's state is read, and the debug layout is set to the
                // opposite, so a click turns a visible gamepad into a visible debug view and back;
                // INVISIBLE keeps each layout's space reserved.
                if (gamepadLayout.visibility == View.VISIBLE) {
                    gamepadLayout.visibility = View.INVISIBLE
                    debugLayout.visibility = View.VISIBLE
                } else {
                    gamepadLayout.visibility = View.VISIBLE
                    debugLayout.visibility = View.INVISIBLE
                }
            }

            // Here context is the clicked View, whose Context builds the dialog; unlike the other
            // cases, this one does not notify actionCallback.
            2 -> {
                val options = value2 as GameOptions
                val option = fileManager as Option
                val v = context as View
                val dialog = MaterialDialog(v.context)
                dialog.fileChooser(v.context, waitForPositiveButton = true)
                dialog.positiveButton(R.string.choose) {
                    // With no file selected the option is left unchanged.
                    val file = dialog.selectedFile() ?: return@positiveButton
                    // The path is written to the GameOptions override first and then to the
                    // in-memory Option, so both hold the same absolute path.
                    options.overrideOption(option.name, file.absolutePath)
                    option.value = file.absolutePath
                    dialog.dismiss()
                }
                // The negative button only has a label and no callback of its own.
                dialog.negativeButton(R.string.game_menu_options)
                dialog.show()
            }

            // The runtime uninstall (any other value) stands in RuntimeUninstallClickListener.
            else -> Unit
        }
    }
}
