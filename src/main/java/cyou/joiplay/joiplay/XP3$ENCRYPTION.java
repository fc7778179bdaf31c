/*
 * Names the three XOR-based encryption variants, with an entries list built once from values() and
 * shared by getEntries.
 */
package cyou.joiplay.joiplay;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum XP3$ENCRYPTION {
    XOR,
    XOR_MIX,
    XOR_DOUBLE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
