/*
 * Mutable record of a plugin's name, status, description and JSONObject parameters.
 */
package cyou.joiplay.joiplay.models

import org.json.JSONObject
import java.io.Serializable

class MVPlugin(
    var name: String,
    var status: Boolean,
    var description: String,
    var parameters: JSONObject
) : Serializable
