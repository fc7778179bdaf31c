/*
 * Serializable holder for one compatibility entry; patch is its only nullable field.
 */
package cyou.joiplay.joiplay.models

import java.io.Serializable

class Compatibility(
    var name: String,
    var version: String,
    var type: String,
    var rating: String,
    var issues: String,
    var patch: String?,
    var id: Int
) : Serializable
