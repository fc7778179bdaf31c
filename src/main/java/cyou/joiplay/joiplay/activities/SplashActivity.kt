/*
 * Shows the splash screen while it loads shared app state and the intro status on an IO thread,
 * then lets ActivityCallback in its splash mode choose MainActivity or IntroActivity.
 */
package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.config.GlobalStore
import cyou.joiplay.joiplay.models.Intro
import cyou.joiplay.joiplay.models.IntroLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import theme.ThemeOverlays

class SplashActivity : AppCompatActivity() {

    /**
     * Written by the loading coroutine and read by ActivityCallback after the job completes; stays
     * null if loading fails first.
     */
    var intro: Intro? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeOverlays.applyTheme(this, GlobalStore.getSettings().themeConfig)

        CoroutineScope(Dispatchers.IO).launch {
            Log.d("InitActivity", "Starting init...")
            // Load the shared app state before leaving the splash screen
            GlobalStore.getUtility()
            GlobalStore.getSettings()
            GlobalStore.getGameMap()
            intro = IntroLoader.INSTANCE.load()
            Log.d("InitActivity", "Starting MainActivity...")
        }.invokeOnCompletion(ActivityCallback(this, 3))

    }

    override fun onNewIntent(intent: Intent?) {
        val data = intent?.data

        // A new intent with a URI is forwarded to MainActivity; one without data is ignored.
        if (data != null) {
            val i = Intent(this, MainActivity::class.java)
            i.data = data
            startActivity(i)
        }
        super.onNewIntent(intent)
    }
}
