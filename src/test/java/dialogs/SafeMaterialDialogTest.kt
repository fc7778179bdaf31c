package dialogs

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LifecycleOwner
import cyou.joiplay.joiplay.JoiPlay
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SafeMaterialDialogTest {
    private val observer = JoiPlay.JoiLifecycleObserver()
    private val owner = LifecycleOwner { throw UnsupportedOperationException() }

    @Test
    fun dismissIsDroppedWhileInBackground() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        observer.onStart(owner)
        val dialog = SafeMaterialDialog(activity)
        dialog.show()
        assertTrue(dialog.isShowing)

        observer.onStop(owner)
        dialog.dismiss()
        assertTrue(dialog.isShowing)

        observer.onResume(owner)
        dialog.dismiss()
        assertFalse(dialog.isShowing)
    }
}
