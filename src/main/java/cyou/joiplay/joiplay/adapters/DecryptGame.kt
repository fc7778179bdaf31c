/*
 * Writes into the given boolean holder whatever decryptProject reports for the game's folder and
 * type.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.FileUtils
import kotlin.jvm.internal.Ref

suspend fun decryptGame(decrypt: Ref.BooleanRef, item: Game) {
    decrypt.element = FileUtils.decryptProject(
        item.folder,
        item.type
    )
}
