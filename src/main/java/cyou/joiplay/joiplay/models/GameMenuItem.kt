/*
 * Immutable pair of Int values named title and text.
 */
package cyou.joiplay.joiplay.models

data class GameMenuItem(val title: Int, val text: Int)
