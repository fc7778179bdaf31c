/*
 * Holds the basic strings describing one game, all mutable and defaulting to empty so an instance
 * can be made without arguments.
 */
package cyou.joiplay.joiplay.fragments

data class SimpleGameEntry(
    var id: String = "",
    var title: String = "",
    var version: String = "",
    var executable: String = "",
    var folder: String = "",
    var icon: String = "",
    var type: String = ""
)
