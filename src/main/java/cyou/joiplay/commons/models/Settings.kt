package cyou.joiplay.commons.models

import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx decoding fills in missing sections. PrimitiveData and
 * ThemeConfig are java.io.Serializable too, so a whole Settings can be.
 */
@Serializable
data class Settings(
    val app: MutableMap<String, PrimitiveData> = mutableMapOf(),
    var themeConfig: ThemeConfig? = ThemeConfig(),
    val gamepad: MutableMap<String, PrimitiveData> = mutableMapOf(),
    val renpy: MutableMap<String, PrimitiveData> = mutableMapOf(),
    val html: MutableMap<String, PrimitiveData> = mutableMapOf(),
    val rpg: MutableMap<String, PrimitiveData> = mutableMapOf(),
    val essentials: MutableMap<String, PrimitiveData> = mutableMapOf(),
    val ruffle: MutableMap<String, PrimitiveData> = mutableMapOf(),
    val others: MutableMap<String, PrimitiveData> = mutableMapOf()
) : java.io.Serializable
