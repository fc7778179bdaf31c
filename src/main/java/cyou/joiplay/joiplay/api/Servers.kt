package cyou.joiplay.joiplay.api

import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveDataReader
import java.net.URI

/**
 * The servers' addresses are literals in the code. The app setting "serverAddress" (for example
 * "http://127.0.0.1:8080") points all of them at one other machine: each literal keeps its path and
 * query and takes that base instead of its own scheme, host and port. Blank keeps the literals.
 */
object Servers {
    const val SETTING = "serverAddress"

    fun base(): String = PrimitiveDataReader.getString(GlobalStore.getSettings().app, SETTING, "")

    fun url(literal: String): String = rewrite(literal, base())

    fun rewrite(literal: String, base: String): String {
        if (base.isBlank()) return literal
        val uri = URI(literal)
        return base.trimEnd('/') + (uri.rawPath ?: "") +
            (uri.rawQuery?.let { "?$it" } ?: "") + (uri.rawFragment?.let { "#$it" } ?: "")
    }

    /** True for the literal's own host, and for the configured machine when the setting is set. */
    fun isHost(host: String?, literalHost: String): Boolean {
        val base = base()
        return host == literalHost || (base.isNotBlank() && host != null && host == URI(base).host)
    }
}
