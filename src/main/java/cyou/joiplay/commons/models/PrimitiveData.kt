/*
 * Holds up to three optional primitive values, which kotlinx.serialization writes under the keys
 * int, string and boolean.
 */
package cyou.joiplay.commons.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrimitiveData(
    @SerialName("int") val intValue: Int?,
    @SerialName("string") val stringValue: String?,
    @SerialName("boolean") val booleanValue: Boolean?
) : java.io.Serializable {
    /**
     * Prints the serialized key names rather than the property names.
     */
    override fun toString(): String =
        "PrimitiveData(int=$intValue, string=$stringValue, boolean=$booleanValue)"
}
