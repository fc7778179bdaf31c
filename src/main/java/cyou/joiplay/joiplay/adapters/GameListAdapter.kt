package cyou.joiplay.joiplay.adapters

import kotlinx.serialization.Serializable

class GameListAdapter {
    /**
     * Every field is required, so decoding fails when any key is missing.
     */
    @Serializable
    data class Manifest(
        val id: String,
        val name: String,
        val version: String,
        val description: String,
        val icon: String,
        val executable: String,
        val type: String,
    )
}
