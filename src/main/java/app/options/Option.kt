/*
 * Holds one game setting: its name, mutable value, value and control types, parent, title and text
 * ids, and optional choices.
 */
package app.options

import cyou.joiplay.joiplay.options.Options.ControlType
import cyou.joiplay.joiplay.options.Options.OptionType

data class Option @JvmOverloads constructor(
    val name: String,
    var value: Any,
    val type: OptionType,
    val controlType: ControlType,
    val parent: String,
    val titleRes: Int,
    val textRes: Int,
    val options: List<Any?>? = null,
) {
    companion object
}
