package cyou.joiplay.commons.models

/**
 * Readers and writers of one settings section (Settings.app, .gamepad, .rpg, ...): a reader gives the
 * value of its kind stored under key, or default when the key is absent or holds no value of that
 * kind. Boolean readers and writers take the key first, the others the section first, as callers
 * write them.
 */
object PrimitiveDataReader {
    @JvmStatic
    fun getBoolean(key: String, map: Map<String, PrimitiveData>, default: Boolean): Boolean =
        map[key]?.booleanValue ?: default

    @JvmStatic
    fun getString(map: Map<String, PrimitiveData>, key: String, default: String): String =
        map[key]?.stringValue ?: default

    @JvmStatic
    fun getInt(map: Map<String, PrimitiveData>, key: String, default: Int): Int =
        map[key]?.intValue ?: default

    @JvmStatic
    fun putBoolean(key: String, map: MutableMap<String, PrimitiveData>, value: Boolean) {
        map[key] = primitiveDataOf(value)
    }

    @JvmStatic
    fun putString(map: MutableMap<String, PrimitiveData>, key: String, value: String) {
        map[key] = primitiveDataOf(value)
    }
}

/** A PrimitiveData holding one Int, String or Boolean, the other kinds null. */
fun primitiveDataOf(value: Int): PrimitiveData = PrimitiveData(value, null, null)

fun primitiveDataOf(value: String): PrimitiveData = PrimitiveData(null, value, null)

fun primitiveDataOf(value: Boolean): PrimitiveData = PrimitiveData(null, null, value)
