/*
 * Creates an Extras whose map starts as a copy of the given Extras' entries.
 */
package extras

class MutableExtras(initialExtras: Extras = Extras.Empty) : Extras() {
    init {
        map.putAll(initialExtras.map)
    }
}
