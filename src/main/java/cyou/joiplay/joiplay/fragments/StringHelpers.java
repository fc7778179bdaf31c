/*
 * Static helpers for building strings, reading a list at a capped index, parsing a key code into a
 * map, and creating a cast exception after touching an iterator's next element.
 */
package cyou.joiplay.joiplay.fragments;

import android.view.KeyEvent;


import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class StringHelpers {
    /**
     * Advances the iterator once and dereferences the element, so an empty iterator or a null
     * element throws here; otherwise the new exception is returned, not thrown.
     */
    public static final ClassCastException castFailure(Iterator iterator) {
        iterator.next().getClass();
        return new ClassCastException();
    }

    public static final String concatStrings(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    /**
     * Caps the index at size minus offset: with 5 items, offset 1 and index 9 it reads item 4.
     * Smaller indexes pass through unchanged, so a negative one still throws.
     */
    public static final Object getClamped(int offset, int index, List list) {
        return list.get(Math.min(index, list.size() - offset));
    }

    public static final String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * The builder keeps the suffix, so its whole content is parsed; the key code is wrapped by
     * primitiveDataOf and stored under key.
     */
    public static final void putKeyCode(StringBuilder builder, String suffix, Map map, String key) {
        builder.append(suffix);
        map.put(key, cyou.joiplay.commons.models.PrimitiveDataReaderKt.primitiveDataOf(KeyEvent.keyCodeFromString(builder.toString())));
    }

    public static final StringBuilder newBuilderWith(String text) {
        return (new StringBuilder()).append(text);
    }

    public static final String concatThreeStrings(String first, String second, String third) {
        return (new StringBuilder(first)).append(second).append(third).toString();
    }

    /**
     * The text comes first: (3, "Page ") gives "Page 3".
     */
    public static final String concatIntAndString(int number, String text) {
        return (new StringBuilder(text)).append(number).toString();
    }
}
