/*
 * Package metadata as a kotlinx.serialization data class in which only description may be null.
 */
package cyou.joiplay.joiplay.installer

import kotlinx.serialization.Serializable

@Serializable
data class Manifest(
    val id: String,
    val name: String,
    val version: String,
    val description: String?,
    val icon: String,
    val executable: String,
    val type: String,
)
