package cyou.joiplay.joiplay.options;

import kotlin.enums.a_2;
import kotlin.enums.b_2;

/**
 * Declaration order fixes the ordinal values, so reordering changes ordinal-based lookups.
 */
public enum Options$ControlType {
    FileSelection,
    SingleChoiceDialog,
    Switch;

    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
