package cyou.joiplay.joiplay.utilities

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The manifest's Application class is not built yet.
@Config(application = android.app.Application::class)
class FileUtilsTest {
    @Test
    fun libjoiplayLoadsAsTheApplicationLoadsIt() {
        System.loadLibrary("joiplay")
    }
}
