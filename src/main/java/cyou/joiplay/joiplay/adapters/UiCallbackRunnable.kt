/*
 * A single function object whose behaviour is picked by an integer action; target, data and the
 * call argument are cast to different types in each branch. Actions 0 to 2 serve search. Action 2
 * checks one GameEntry against every search prefix by running action 0 for each prefix in
 * parallel, and adds the entry when none of them failed. Action 1 keeps entries whose score in a
 * map exceeds 70. Action 3 and the fallback report the results of background work by posting
 * runnables to the main looper.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.GameEntry
import java.io.File
import kotlin.jvm.internal.Ref

class UiCallbackRunnable(
    val target: Any?,
    val action: Int,
    val data: Any?,
    ) : (Any?) -> Unit {

    /**
     * Shortcut for action 1: the result list becomes target and the score map becomes data.
     */
    constructor(
        mWords: LinkedHashMap<GameEntry, Int>,
        mSearchResults: ArrayList<GameEntry>
    ) : this(mSearchResults, 1, mWords)

    override fun invoke(p0: Any?): Unit {
        when(action) {
            0 -> {
                val prefix = p0 as String
                val results = target as ArrayList<Boolean>
                val entry = data as GameEntry
                // The entry's prefixes string is split on ";" and matched exactly, so "a;b"
                // contains "b" but not "B".
                val matched = entry.prefixes.split(";").contains(prefix)
                // Action 2 calls this from a parallel stream. ArrayList has no internal locking,
                // so concurrent adds could be lost without this block.
                synchronized(results) { results.add(matched) }
            }
            1 -> {
                val game = p0 as GameEntry
                val containsWord = data as LinkedHashMap<GameEntry, Int>
                val mSearchResults = target as ArrayList<GameEntry>
                val count = (containsWord[game] ?: 0)
                // The comparison is strict, so a score of exactly 70 is not added, and neither is
                // an entry missing from the map, which counts as 0.
                if (count > 70) {
                    mSearchResults.add(game)
                }
            }
            2 -> {
                val entry = p0 as GameEntry
                val mSearchResults = data as ArrayList<GameEntry>
                val prefixes = target as ArrayList<String>
                val containsPrefix = arrayListOf<Boolean>()
                prefixes.parallelStream().forEach(
                    DispatchConsumer(
                        1,
                        UiCallbackRunnable(containsPrefix, 0, entry)
                    )
                )
                // An entry is kept when no recorded result is false. With an empty prefix list
                // nothing is recorded, so the entry is kept.
                if (!containsPrefix.contains(false)) {
                    mSearchResults.add(entry)
                }
            }
            3 -> {
                val error = p0 as Throwable
                val progress = target as MaterialDialog
                val context = data as Context
                // Dialog work is posted to the main looper because Android views may only be
                // touched on the UI thread.
                Handler(Looper.getMainLooper()).post(
                    DialogRunnable(
                        progress,
                        error,
                        context,
                        2
                    )
                )
            }
            else -> {
                // In the fallback, an error shows message 1, a missing destination file shows
                // message 2, and otherwise the file is extracted.
                val error = p0 as Throwable?
                val destFile = target as Ref.ObjectRef<*>
                val view = data as View
                if (error != null) {
                    Handler(Looper.getMainLooper()).post(
                        MessageDialogRunnable(
                            view,
                            1
                        )
                    )
                } else if (destFile.element == null) {
                    Handler(Looper.getMainLooper()).post(
                        MessageDialogRunnable(
                            view,
                            2
                        )
                    )
                } else {
                    FileUtils.extractRGSSAWithProgress(destFile.element as File, view.context)
                }
            }
        }
    }
}
