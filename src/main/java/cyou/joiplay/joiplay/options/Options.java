package cyou.joiplay.joiplay.options;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Holds the kinds of per-game options and the controls that edit them. */
public final class Options {
    private Options() {
    }

    /**
     * Declaration order fixes the ordinal values, so reordering changes ordinal-based lookups.
     */
    public enum OptionType {
        Integer,
        Boolean,
        String;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }

    /**
     * Declaration order fixes the ordinal values, so reordering changes ordinal-based lookups.
     */
    public enum ControlType {
        FileSelection,
        SingleChoiceDialog,
        Switch;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
