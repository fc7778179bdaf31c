package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import cyou.joiplay.commons.models.PrimitiveData
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

class KeyCodeSaver27(private val settings: Ref.ObjectRef<Settings>,
                     private val keyCodes: List<String>,
                     private val index: Int) {
  fun save() {
    // index starts at 1: index 1 maps to keyCodes[0]; index 0 or past the list size throws.
    settings.element.gamepad["crKeyCode"] =
      PrimitiveData(KeyEvent.keyCodeFromString("KEYCODE_" + keyCodes[index - 1]))

    SettingsFactory.save(settings.element, null)
  }
}
