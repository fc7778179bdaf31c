package theme

import android.app.Application
import android.graphics.Color
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeOverlaysTest {
    private fun background(theme: String): Int {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        // No colour overlay style is generated for the dominant colour: the base style still applies.
        ThemeOverlays.applyTheme(activity, ThemeConfig(theme = theme, primaryColor = "123456"))
        val value = TypedValue()
        activity.theme.resolveAttribute(android.R.attr.colorBackground, value, true)
        return value.data
    }

    @Test
    fun amoledThemeGivesABlackBackground() {
        assertEquals(Color.BLACK, background("amoled"))
    }

    @Test
    fun hexOfADominantColourIsSnappedToStepsOf15() {
        // 200 -> 195 (C3), 100 -> 105 (69), 7 -> 0
        assertEquals("C36900", ThemeColors.toHexString(Color.rgb(200, 100, 7)))
    }
}
