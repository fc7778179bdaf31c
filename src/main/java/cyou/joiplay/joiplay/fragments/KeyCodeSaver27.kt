package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

class KeyCodeSaver27(private val settings: Ref.ObjectRef<Settings>,
                     private val keyCodes: List<String>,
                     private val index: Int) {
  fun save() {
    // index starts at 0: index 0 maps to keyCodes[0]; an index past the list size throws.
    settings.element.gamepad["crKeyCode"] =
      primitiveDataOf(KeyEvent.keyCodeFromString("KEYCODE_" + keyCodes[index]))

    SettingsFactory.save(settings.element, null)
  }
}
