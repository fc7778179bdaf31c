package app.options

import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.PrimitiveData
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.options.Options.ControlType
import cyou.joiplay.joiplay.options.Options.OptionType

class GameOptions(
    val game: Game,
) {
    /**
     * Insertion order is kept, so iteration follows the order options were added.
     */
    val options = LinkedHashMap<String, Option>()
    /**
     * Control types not listed here have no layout entry, so a lookup returns null.
     */
    private val hashMap: HashMap<ControlType, Int> =
        hashMapOf(
            ControlType.FileSelection to R.layout.game_option_item_file,
            ControlType.SingleChoiceDialog to R.layout.game_option_item_list,
            ControlType.Switch to R.layout.game_option_item_switch,
        )

    /** The value last picked in each option's list dialog, by option name (OrientationClickListener). */
    val optionsCache = HashMap<String, Any>()

    /** Sets the value of the named option, the one DialogOptionsCallback saves. */
    fun overrideOption(name: String, value: Any) {
        options[name]?.value = value
    }

    /** The row layout of a control type (showGameOptions). */
    fun layoutOf(controlType: ControlType): Int? = hashMap[controlType]

    companion object {
        fun toPrimitiveData(option: Option): PrimitiveData =
            when (option.type) {
                // value must match type or the cast throws; Integer fills the first slot and
                // Boolean the third.
                OptionType.Integer -> PrimitiveData(option.value as Int, null, null)
                OptionType.Boolean -> PrimitiveData(null, null, option.value as Boolean)
                OptionType.String -> primitiveDataOf(option.value as String)
            }
    }
}
