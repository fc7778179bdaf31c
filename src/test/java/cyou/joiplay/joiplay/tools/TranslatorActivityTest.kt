/*
 * Checks that TranslatorActivity comes up through create, start and resume under Robolectric with
 * its content view in place.
 */
package cyou.joiplay.joiplay.tools

import cyou.joiplay.joiplay.activities.TranslatorActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslatorActivityTest {
    @Test
    fun opensWithItsLayout() {
        // Built without an intent, so the screen must start with no extras.
        val activity = Robolectric.buildActivity(TranslatorActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(android.R.id.content))
    }
}
