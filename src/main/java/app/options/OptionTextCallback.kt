/*
 * Handles a dialog choice by setting the chosen text as the value of the matching option and as
 * the button label; the index is ignored.
 */
package app.options

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton

class OptionTextCallback(
    private val option: GameOptions,
    private val optionName: Option,
    private val text: MaterialButton,
) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(
        material: MaterialDialog,
        index: Int,
        input: CharSequence,
    ) {
        option.options[optionName.name]?.value = input
        text.text = input
    }
}
