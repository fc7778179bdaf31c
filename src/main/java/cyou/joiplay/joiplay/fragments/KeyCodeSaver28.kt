/*
 * Maps keyCodes[index] to an Android key code, sets "clKeyCode" in the gamepad settings and saves
 * all Settings.
 */
package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

class KeyCodeSaver28(private val settings: Ref.ObjectRef<Settings>,
                     private val keyCodes: List<String>,
                     private val index: Int) {
  fun save() {
    settings.element.gamepad["clKeyCode"] =
      primitiveDataOf(KeyEvent.keyCodeFromString("KEYCODE_" + keyCodes[index]))

    // Saving after the write keeps the new code in what is stored.
    SettingsFactory.save(settings.element, null)
  }
}
