/*
 * Starts the game whose id comes in the intent's "id" extra by looking it up in the global game
 * map, then finishes at once.
 */
package cyou.joiplay.joiplay.activities

import app.config.GlobalStore
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cyou.joiplay.joiplay.utilities.LauncherUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShortcutActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing, blank or unknown id finishes without launching anything.
        intent.getStringExtra("id")?.takeIf { it.isNotBlank() }?.let { id ->
            GlobalStore.getGameMap().map[id]?.let{game ->
                CoroutineScope(Dispatchers.Main).launch {
                    LauncherUtils.launchGame(this@ShortcutActivity, game)
                }
            }
        }
        // finish is called before the coroutine on the main dispatcher gets to run launchGame.
        finish()
    }
}
