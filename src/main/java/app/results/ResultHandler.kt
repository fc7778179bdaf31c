package app.results

import android.util.Log

/**
 * DocumentImporter's cancel callback (kind 6) until its host sets its own: a cancelled pick is only
 * logged, as nothing waits for it.
 */
class ResultHandler(private val kind: Int) : () -> Unit {
    override fun invoke() {
        Log.d("DocumentImporter", "Pick cancelled with no callback set (kind $kind)")
    }
}
