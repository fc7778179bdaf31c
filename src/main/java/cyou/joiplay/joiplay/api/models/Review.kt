/*
 * Serializable record of one review, with separate rating and review text for the game and for its
 * compatibility.
 */
package cyou.joiplay.joiplay.api.models

import kotlinx.serialization.Serializable

@Serializable
data class Review(
    val review_id: Int,
    val user_id: Int,
    val game_id: Int,
    val game_rating: String,
    val game_review: String,
    val compatibility_rating: String,
    val compatibility_review: String,
    val time: String
)
