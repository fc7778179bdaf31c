/*
 * Reacts to an item picked from a key-binding list dialog. It first sets the picked text on the
 * given button, right away on the calling thread. It then starts a coroutine on
 * Dispatchers.Default that stores the picked position with one of eighteen save routines, chosen
 * by kind. The dialog argument is ignored. Each pick opens a new scope that is never kept, so
 * nothing here can cancel a save. Two quick picks can also run at the same time on the Default
 * pool, in no set order. Some routines get the holder Ref and others get holder.element. Either
 * way, the save always runs after the label has already changed.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import android.widget.Button

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.models.Settings

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Shows the chosen key on the button and updates the binding in the background
class KeyBindingCallback(
    val view: View?,
    val holder: Ref.ObjectRef<Settings>,
    val keyCodes: ArrayList<String>,
    val kind: Int
) : (MaterialDialog, Int, CharSequence) -> Unit {
    /**
     * index becomes the position handed to the job, and text becomes the button's label. Each
     * branch differs only in which key saver it starts.
     */
    override fun invoke(
        dialog: MaterialDialog,
        index: Int,
        text: CharSequence
    ): Unit {
        // The kind-to-key mapping is not in key order: 0 saves zKeyCode, 1 rKeyCode, 2 xKeyCode,
        // 3 lKeyCode1, and so on. Whoever creates this callback must pass the kind that matches its button.
        // A wrong kind still runs, but it silently updates another binding.
        return when (kind) {
            // Branches 0 through 16 are copies of one pattern that differ only in the saver call.
            // A new kind needs its own branch placed before else.
            0 -> {
                // The picked list position goes to the saver unchanged, for example 3 when the
                // fourth item is tapped.
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                // The label is set before this launch, so a save that fails still leaves the new
                // text on the button.
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveZKeyCode(holder, codes, position)
                    }
                )
                // Every branch ends in Unit so the when expression matches the callback's
                // return type.
                Unit
            }

            // Kind 1 builds a KeyCodeSaver26 and calls save() on it, instead of calling a
            // top-level save function.
            1 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        KeyCodeSaver26(holder, codes, position).save()
                    }
                )
                Unit
            }

            2 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveXKeyCode(holder, codes, position)
                    }
                )
                Unit
            }

            // Kinds 3, 4, 9, 10 and 16 pass holder.element. It is read inside the coroutine, so
            // the saver gets whatever Settings the Ref holds when the job runs, not when the item
            // was picked.
            3 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveLKeyCode(holder.element, codes, position)
                    }
                )
                Unit
            }

            // Kind 4 and kind 6 both call saveBKeyCode. Kind 4 passes the Settings object and kind
            // 6 passes the Ref itself.
            4 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveBKeyCode(holder.element, codes, position)
                    }
                )
                Unit
            }

            5 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        KeyCodeSaver27(holder, codes, position).save()
                    }
                )
                Unit
            }

            // This is the Ref-taking saveBKeyCode, unlike the call in kind 4.
            6 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveBKeyCode(holder, codes, position)
                    }
                )
                Unit
            }

            // Kinds 1, 5, 7, 8, 11, 12, 14 and 15 each go through a numbered KeyCodeSaver class.
            7 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        KeyCodeSaver31(holder, codes, position).save()
                    }
                )
                Unit
            }

            8 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        KeyCodeSaver32(holder, codes, position).save()
                    }
                )
                Unit
            }

            9 -> {
                val position = index
                // If view is null or not a Button, this cast throws before any save is started, in
                // every branch.
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveCrKeyCode(holder.element, codes, position)
                    }
                )
                Unit
            }

            10 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveRKeyCode(holder.element, codes, position)
                    }
                )
                Unit
            }

            11 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        KeyCodeSaver24(holder, codes, position).save()
                    }
                )
                Unit
            }

            // Kind 12 is handled like the other saver-class kinds. Only the class differs.
            12 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        KeyCodeSaver29(holder, codes, position).save()
                    }
                )
                Unit
            }

            13 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveYKeyCode(holder, codes, position)
                    }
                )
                Unit
            }

            14 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        KeyCodeSaver25(holder, codes, position).save()
                    }
                )
                Unit
            }

            15 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        KeyCodeSaver30(holder, codes, position).save()
                    }
                )
                Unit
            }

            16 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveCKeyCode(holder.element, codes, position)
                    }
                )
                Unit
            }

            else -> {
                // Any kind outside 0 to 16, negatives included, lands here and saves through
                // saveAKeyCode instead of failing.
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                CoroutineScope(Dispatchers.Default).launch(
                    block = {
                        saveAKeyCode(holder, codes, position)
                    }
                )
                Unit
            }
        }
    }
}
