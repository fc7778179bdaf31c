/*
 * Checks PrimitiveDataReader's typed getters on a plain map of PrimitiveData: a stored value of
 * the asked kind is returned, and a missing key or a value of another kind gives the caller's
 * default.
 */
package cyou.joiplay.commons.models

import org.junit.Assert.assertEquals
import org.junit.Test

class PrimitiveDataReaderTest {
    @Test
    fun storedValueWinsOverDefault() {
        val app = mutableMapOf<String, PrimitiveData>()
        // The helpers take key and map in different orders: putBoolean and getBoolean take the key
        // first, the string and int ones take the map first.
        PrimitiveDataReader.putBoolean("lockscreen", app, true)
        PrimitiveDataReader.putString(app, "layoutMode", "List")
        app["screenTimeout"] = primitiveDataOf(30)
        assertEquals(true, PrimitiveDataReader.getBoolean("lockscreen", app, false))
        assertEquals("List", PrimitiveDataReader.getString(app, "layoutMode", "GridSmall"))
        assertEquals(30, PrimitiveDataReader.getInt(app, "screenTimeout", 0))
    }

    @Test
    fun absentKeyOrOtherKindGivesDefault() {
        val app = mutableMapOf("layoutMode" to primitiveDataOf("List"))
        assertEquals(true, PrimitiveDataReader.getBoolean("layoutAnimations", app, true))
        // A key that holds a string is no boolean or int: the default is read.
        assertEquals(false, PrimitiveDataReader.getBoolean("layoutMode", app, false))
        assertEquals(7, PrimitiveDataReader.getInt(app, "layoutMode", 7))
    }
}
