/*
 * Describes one game entry that can be serialized by kotlinx.serialization and by
 * java.io.Serializable; the nullable fields default to null, empty, false or zero.
 */
package cyou.joiplay.commons.models

import kotlinx.serialization.Serializable

@Serializable
data class Game(
    var title: String,
    var id: String,
    var folder: String,
    var execFile: String? = null,
    var icon: String? = null,
    var version: String? = "",
    var type: String,
    var scoped: Boolean? = false,
    var date: Long? = 0L,
    var playCount: Int? = 0
) : java.io.Serializable {
    /**
     * The empty companion lets extension functions be declared on Game.Companion.
     */
    companion object {}
}
