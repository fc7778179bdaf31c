/*
 * Serializable map of Game values, persisted by the extensions in GameMapKt.
 */
package cyou.joiplay.joiplay.models

import cyou.joiplay.commons.models.Game
import kotlinx.serialization.Serializable

@Serializable
data class GameMap (val map: MutableMap<String, Game>) {
    companion object
}
