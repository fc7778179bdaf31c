/*
 * Holds one game's catalogue record, serializable by both kotlinx.serialization and java.io; most
 * optional fields default to empty or zero, and links defaults to the string "[]".
 */
package cyou.joiplay.joiplay.utilities

import kotlinx.serialization.Serializable

@Serializable
data class GameEntry(
    val id: String,
    val title: String,
    val version: String,
    val developer: String? = "",
    val tags: String? = "",
    val prefixes: String = "",
    val views: Int? = 0,
    val rating: Double? = 0.0,
    val cover: String? = "",
    val suggested: Int? = 0,
    val date: Long? = 0,
    val links: String = "[]",
    val frating: Float? = 0f,
    val flikes: Long? = 0,
    val fviews: Long? = 0
) : java.io.Serializable {
    /** The title: what the entry dialog's suggestions (GameEntryAdapter) filter and complete by. */
    override fun toString() = title
}
