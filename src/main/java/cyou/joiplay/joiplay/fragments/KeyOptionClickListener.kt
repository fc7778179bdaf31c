/*
 * Handles a click on a settings row by opening a single-choice list dialog over `values`, with the
 * row that matches the currently stored setting preselected. The constructor's `index` picks one
 * branch of a fixed table. Indices 0–19 look up a key-code name from a named `Settings` field,
 * 20–21 read an integer from the `gamepad` section, and 22 and every other index read a string
 * from the `rpg` section. Each branch reads `Settings` through the shared `settingsRef` holder at
 * click time. It then passes that same holder, the `values` list and a branch-specific integer to
 * the selection callback, which the dialog calls with the user's choice. Branches 9, 19 and 20
 * onward use `SettingsSelectionCallback` with the fragment; the rest use `KeyBindingCallback` with
 * the clicked view.
 */
package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import cyou.joiplay.commons.models.Settings
import keycodes.KeyCodeHelper
import cyou.joiplay.commons.models.PrimitiveDataReader
import kotlin.jvm.internal.Ref

/**
 * Opens a single-choice dialog for one settings option; [index] selects which option is edited.
 */
class KeyOptionClickListener(
    val fragment: SettingsFragment,
    val values: ArrayList<String>,
    val settingsRef: Ref.ObjectRef<Settings>,
    val index: Int
) : View.OnClickListener {
    /**
     * Builds and shows a new dialog on every click, and keeps no reference to it, so each click
     * opens a fresh dialog. `requireContext` throws `IllegalStateException` when the fragment is
     * not attached, so clicks must arrive while the fragment is attached. `view` may be null and
     * is passed unchanged to `KeyBindingCallback`.
     */
    override fun onClick(view: View?) {
        // `index` is fixed at construction, so one listener always opens the same branch. The
        // integer given to each callback does not equal `index` (index 0 passes 2, index 1 passes
        // 13), so a branch's field name, fallback code and callback integer must be edited
        // together.
        when (index) {
            // Preselects the stored name for field `xKeyCode`, with `KEYCODE_Z` as the fallback
            // code, and gives `KeyBindingCallback` the number 2. If the name is not in `values`,
            // `indexOf` returns -1, which is also the library's default for no preselected row.
            0 -> {
                // The items come straight from `values`, so any position the dialog reports back
                // to the callback is a position in this same list. `settingsRef.element` is read
                // here at click time, not at construction, so whichever `Settings` the holder
                // contains when clicked is the one shown.
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "xKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            2
                        )
                    )
                    .show()
            }

            // Same pattern for field `yKeyCode` with fallback `KEYCODE_Z`; `KeyBindingCallback`
            // receives 13, not the branch index 1.
            1 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "yKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            13
                        )
                    )
                    .show()
            }

            // Field `zKeyCode`, fallback `KEYCODE_Z`, callback number 0. Only the field name and
            // the callback number differ from branch 0.
            2 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "zKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            0
                        )
                    )
                    .show()
            }

            // Field `aKeyCode`, fallback `KEYCODE_Z`, callback number 17; the number is the
            // highest passed to `KeyBindingCallback` in this table.
            3 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "aKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            17
                        )
                    )
                    .show()
            }

            // Field `bKeyCode`, fallback `KEYCODE_Z`, callback number 6.
            4 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "bKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            6
                        )
                    )
                    .show()
            }

            // Field `cKeyCode`, fallback `KEYCODE_Z`, callback number 11.
            5 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "cKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            11
                        )
                    )
                    .show()
            }

            // Field `lKeyCode`, fallback `KEYCODE_Z`, callback number 14.
            6 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "lKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            14
                        )
                    )
                    .show()
            }

            // Field `rKeyCode`, fallback `KEYCODE_Z`, callback number 1.
            7 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "rKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            1
                        )
                    )
                    .show()
            }

            // Field `crKeyCode`, fallback `KEYCODE_Z`, callback number 5; this is the last of the
            // first group of nine key bindings that go to `KeyBindingCallback`.
            8 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "crKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            5
                        )
                    )
                    .show()
            }

            // Field `clKeyCode` is preselected the same way as a key binding, but the choice goes
            // to `SettingsSelectionCallback` with number 1, not to `KeyBindingCallback`.
            9 -> {
                // `SettingsSelectionCallback` is built from the fragment rather than the clicked
                // view, so this branch does not depend on `view` being non-null.
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "clKeyCode",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = SettingsSelectionCallback(
                            fragment,
                            settingsRef,
                            values,
                            1
                        )
                    )
                    .show()
            }

            // Second group of bindings, on fields ending in 1: `xKeyCode1` falls back to
            // `KEYCODE_D`, not `KEYCODE_Z`, and passes 12. The fallback only matters when the
            // field is absent, so changing it alters which row is preselected for unset settings.
            10 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "xKeyCode1",
                                KeyEvent.KEYCODE_D,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            12
                        )
                    )
                    .show()
            }

            // Field `yKeyCode1`, fallback `KEYCODE_C`, callback number 15.
            11 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "yKeyCode1",
                                KeyEvent.KEYCODE_C,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            15
                        )
                    )
                    .show()
            }

            // Field `zKeyCode1`, fallback `KEYCODE_V`, callback number 7.
            12 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "zKeyCode1",
                                KeyEvent.KEYCODE_V,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            7
                        )
                    )
                    .show()
            }

            // Field `aKeyCode1`, fallback `KEYCODE_W`, callback number 8.
            13 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "aKeyCode1",
                                KeyEvent.KEYCODE_W,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            8
                        )
                    )
                    .show()
            }

            // Field `bKeyCode1`, fallback `KEYCODE_A`, callback number 4.
            14 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "bKeyCode1",
                                KeyEvent.KEYCODE_A,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            4
                        )
                    )
                    .show()
            }

            // Field `cKeyCode1`, fallback `KEYCODE_D`, the same fallback as `xKeyCode1` in branch
            // 10, and callback number 16.
            15 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "cKeyCode1",
                                KeyEvent.KEYCODE_D,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            16
                        )
                    )
                    .show()
            }

            // Field `lKeyCode1`, fallback `KEYCODE_Z`; from here to branch 19 the fallback returns
            // to `KEYCODE_Z`. Callback number is 3.
            16 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "lKeyCode1",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            3
                        )
                    )
                    .show()
            }

            // Field `rKeyCode1`, fallback `KEYCODE_Z`, callback number 10.
            17 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "rKeyCode1",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            10
                        )
                    )
                    .show()
            }

            // Field `crKeyCode1`, fallback `KEYCODE_Z`, callback number 9.
            18 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "crKeyCode1",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = KeyBindingCallback(
                            view,
                            settingsRef,
                            values,
                            9
                        )
                    )
                    .show()
            }

            // Field `clKeyCode1` mirrors branch 9: the key name is preselected, but the choice
            // goes to `SettingsSelectionCallback` with number 3.
            19 -> {
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            KeyCodeHelper.keyCodeName(
                                settingsRef.element as Settings,
                                "clKeyCode1",
                                KeyEvent.KEYCODE_Z,
                                "keyCodeToString(...)",
                                "KEYCODE_"
                            )
                        ),
                        selection = SettingsSelectionCallback(
                            fragment,
                            settingsRef,
                            values,
                            3
                        )
                    )
                    .show()
            }

            // Edits `btnOpacity` in the `gamepad` section, using 50 when the value is unset. The
            // choice goes to `SettingsSelectionCallback` with number 5.
            20 -> {
                // `getInt` returns a number but `values` holds strings, so `toString` is needed
                // before `indexOf`. A stored 50 matches only an entry spelled exactly "50"; an
                // entry such as "50%" would leave the selection at -1.
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            PrimitiveDataReader.getInt(
                                (settingsRef.element as Settings).gamepad,
                                "btnOpacity",
                                50
                            ).toString()
                        ),
                        selection = SettingsSelectionCallback(
                            fragment,
                            settingsRef,
                            values,
                            5
                        )
                    )
                    .show()
            }

            // Edits `btnScale` in `gamepad`, defaulting to 100, and passes 0. The same
            // int-to-string match applies: 100 matches only the entry "100".
            21 -> {
                // Without the `toString` call, `indexOf` would compare an `Int` against `String`
                // items and could never find a match.
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            PrimitiveDataReader.getInt(
                                (settingsRef.element as Settings).gamepad,
                                "btnScale",
                                100
                            ).toString()
                        ),
                        selection = SettingsSelectionCallback(
                            fragment,
                            settingsRef,
                            values,
                            0
                        )
                    )
                    .show()
            }

            // Edits `windowSize` in the `rpg` section with default "640x480" and passes 4. The
            // stored string is compared directly with no conversion, so an unset value preselects
            // a row only if `values` contains "640x480" exactly.
            22 -> {
                // Unlike the `gamepad` branches, this reads through `getString`, so the lookup is
                // an exact text comparison of the stored size string.
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            PrimitiveDataReader.getString(
                                (settingsRef.element as Settings).rpg,
                                "windowSize",
                                "640x480"
                            )
                        ),
                        selection = SettingsSelectionCallback(
                            fragment,
                            settingsRef,
                            values,
                            4
                        )
                    ).show()
            }

            else -> {
                // The `else` branch catches every index not matched above, such as 23 or -1, and
                // edits `fontScale` in `rpg` with default "0.75", passing 2. The match is exact
                // text, so a stored "0.750" would not select the "0.75" row.
                MaterialDialog(fragment.requireContext())
                    .listItemsSingleChoice(
                        items = values,
                        initialSelection = values.indexOf(
                            PrimitiveDataReader.getString(
                                (settingsRef.element as Settings).rpg,
                                "fontScale",
                                "0.75"
                            )
                        ),
                        selection = SettingsSelectionCallback(
                            fragment,
                            settingsRef,
                            values,
                            2
                        )
                    ).show()
            }
        }
    }

}
