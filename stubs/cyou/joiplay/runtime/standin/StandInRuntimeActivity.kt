// Stand-in for a game runtime app (the separate apps that receive cyou.joiplay.runtime.<type>.run:
// the RPG Maker, Ren'Py, ... players). It is the project's own small code: it shows the game and
// the settings the launcher handed over, so a test or a person can see what a runtime receives.
package cyou.joiplay.runtime.standin

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.Settings
import kotlinx.serialization.json.Json

class StandInRuntimeActivity : Activity() {
    /** The game of the "game" extra, or null when it is missing or not a game. */
    var game: Game? = null
    /** The settings of the "settings" extra, or null when they are missing or not settings. */
    var settings: Settings? = null
    lateinit var text: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = Json { ignoreUnknownKeys = true }
        game = intent.getStringExtra("game")?.let { runCatching { json.decodeFromString(Game.serializer(), it) }.getOrNull() }
        settings = intent.getStringExtra("settings")?.let { runCatching { json.decodeFromString(Settings.serializer(), it) }.getOrNull() }
        text = TextView(this)
        text.text = buildString {
            append("action: ").append(intent.action).append('\n')
            append("game: ").append(game?.title ?: "(none)").append(" [").append(game?.type ?: "").append("] ")
            append(game?.folder ?: "").append('\n')
            append("settings: ").append(intent.getStringExtra("settings") ?: "(none)")
        }
        setContentView(text)
    }
}
