/*
 * Declares the theme background variants Day, Night and Amoled. It also keeps an entries list,
 * built once from values() in the static block, which getEntries returns.
 */
package cyou.joiplay.commons.theme;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Holds the background variants of the app themes. */
public final class Colors {
    private Colors() {
    }

    public enum BackgroundVariant {
        Day,
        Night,
        Amoled;

        private static final EnumEntries $ENTRIES;

        static {
            BackgroundVariant[] $VALUES = values();
            $ENTRIES = EnumEntriesKt.enumEntries($VALUES);
        }

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
