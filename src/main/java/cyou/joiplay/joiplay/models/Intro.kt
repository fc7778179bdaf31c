/*
 * Serializable record of whether the intro is finished, saved by IntroKt.
 */
package cyou.joiplay.joiplay.models

import kotlinx.serialization.Serializable

@Serializable
data class Intro(val finished: Boolean) {
    companion object
}
