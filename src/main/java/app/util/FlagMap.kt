/*
 * Holds a set of flags and an insertion-ordered map of string sets, with an empty shared DEFAULT.
 */
package app.util

import java.util.LinkedHashMap

class FlagMap(val flags:Set<String>, entries: Map<String, Set<String>>) {
    val entries: LinkedHashMap<String, Set<String>>

    init {
        // Copies the entries in the source's iteration order. The value sets themselves are
        // shared, not copied.
        val copy = LinkedHashMap<String, Set<String>>()
        for ((key, value) in entries) {
            copy[key] = value
        }
        this.entries = copy
    }

    companion object {
        @JvmField
        val DEFAULT = FlagMap(
            flags = emptySet(),
            entries = emptyMap()
        )
    }
}
