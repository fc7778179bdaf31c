/*
 * Sets the rpg "verticalScreenAlign" entry to the string picked from verticalScreenAlignmentKeys
 * by index, wrapped by primitiveDataOf, then saves the settings.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import cyou.joiplay.commons.models.primitiveDataOf

internal fun saveVerticalScreenAlign(
    settings: Ref.ObjectRef<Settings>,
    verticalScreenAlignmentKeys: List<String>, index: Int
) {
    settings.element.rpg["verticalScreenAlign"] =
        primitiveDataOf(StringHelpers.getClamped(1, index, verticalScreenAlignmentKeys) as String)
    // Saving follows the assignment, so the saved Settings holds the new alignment.
    SettingsFactory.save(settings.element, null)
}
