/*
 * Handles two kinds of click, chosen by `type`. Type 0 switches the game activity between portrait
 * and landscape and resizes the gamepad to match. Any other type opens a single-choice list of an
 * option's values and writes the pick back. As in the sibling listener, the constructor arguments
 * are cast per branch, so callers must supply the types that branch expects.
 */
package app.ui.listeners

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.button.MaterialButton
import app.options.GameOptions
import app.options.Option
import cyou.joiplay.joipad.GamePadActivity
import cyou.joiplay.joipad.R
import cyou.joiplay.joipad.view.GamePadButton
import kotlin.math.max
import kotlin.math.min

class OrientationClickListener(
    val context: Any,
    val value: KeyEvent.Callback,
    val value2: Any,
    val fileManager: View,
    val type: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            // Expects context as GamePadActivity, value as the Activity used for the animation and
            // layout, value2 as the GamePadButton and fileManager as the gamepad LinearLayout.
            0 -> {
                (context as GamePadActivity).actionCallback?.onAction()
                val activity = value as Activity
                val shake = AnimationUtils.loadAnimation(activity, R.anim.button_touch)
                (value2 as GamePadButton).startAnimation(shake)
                // The requested orientation is read, not the physical rotation, so the value set
                // by the previous click decides the next toggle.
                val currentOrientation = context.activity.requestedOrientation
                val layout = fileManager as LinearLayout
                // Orientations outside both groups, such as unspecified, match neither branch, so
                // the click then only animates and notifies.
                when (currentOrientation) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                    ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT,
                        -> {
                        context.activity.requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        // Landscape takes the larger dimension, so width 1080 and height 1920 give
                        // 1920; the portrait branch below takes 1080.
                        context.applyGamePadSize(
                            activity, layout,
                            max(context.width, context.height), context.scale
                        )
                    }

                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                    ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE,
                        -> {
                        context.activity.requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        context.applyGamePadSize(
                            activity, layout,
                            min(context.width, context.height), context.scale
                        )
                    }
                }
            }

            else -> {
                // Expects context as Option, value as a View that supplies the dialog's Context,
                // value2 as GameOptions and fileManager as the MaterialButton showing the current
                // value.
                val option = context as Option
                val options = value2 as GameOptions
                val button = fileManager as MaterialButton
                val list = option.options
                // A null options list gives index 0 and an empty item list; a value missing from
                // the list gives -1 from indexOf.
                val index = list?.indexOf(option.value) ?: 0
                val dialog = MaterialDialog((value as View).context)
                dialog.listItemsSingleChoice(
                    items = list?.map { it.toString() } ?: emptyList(), initialSelection = index,
                ) { _, _, text ->
                    val selected = text.toString()
                    // The picked string goes to the Option, the override store, optionsCache and
                    // the button label, so all four agree; a non-String entry is stored in its
                    // toString form.
                    option.value = selected
                    options.overrideOption(option.name, selected)
                    options.optionsCache[option.name] = selected
                    button.text = selected
                }
                dialog.show()
            }
        }
    }
}
