/*
 * Dispatches one of several small callbacks picked by caseIndex, which is fixed at construction,
 * so each instance serves a single role for every later invoke. Cases that take a MaterialDialog
 * dismiss it, cancel it or only type-check it, and case 5 only checks for a Boolean. Cases 7 to 9
 * act as file filters that return a Boolean. An argument of the wrong type makes the cast throw
 * ClassCastException.
 */
package cyou.joiplay.joiplay.adapters

import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import functions.Consumer2

class DialogActionLambda(val caseIndex: Int) : Consumer2 {
    override fun invoke(p1: Any?): Any {
        return when (caseIndex) {
            // Delegates to the helper and returns its result as this invoke's result.
            0 -> `GameListAdapter$onBindViewHolder$2$1`.dismissCallback(p1 as MaterialDialog)
            1 -> (p1 as MaterialDialog).dismiss()
            2 -> {
                p1 as MaterialDialog
                Unit
            }
            3 -> {
                p1 as MaterialDialog
                Unit
            }
            4 -> {
                p1 as MaterialDialog
                Unit
            }
            5 -> {
                p1 as Boolean
                Unit
            }
            6 -> (p1 as MaterialDialog).dismiss()
            // Accepts directories and .rga archives
            7 -> {
                val file = p1 as File
                // Kotlin's infix or does not short-circuit, so extension is read even for
                // directories; for "a.tar.rga" the extension is "rga", and the match is exact and
                // case-sensitive.
                file.isDirectory or file.extension.contentEquals("rga")
            }

            // Passes directories only; every regular file returns false.
            8 -> (p1 as File).isDirectory
            // Accepts directories and image files
            9 -> {
                val file = p1 as File
                file.isDirectory or file.extension
                    .contentEquals("png") or file.extension
                    .contentEquals("webp") or file.extension
                    .contentEquals("ico") or file.extension
                    .contentEquals("jpg") or file.extension.contentEquals("jpeg")
            }

            // Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
            10 -> (p1 as MaterialDialog).cancel()
            11 -> {
                p1 as MaterialDialog
                Unit
            }
            12 -> {
                p1 as MaterialDialog
                Unit
            }
            13 -> {
                p1 as MaterialDialog
                Unit
            }
            14 -> {
                p1 as MaterialDialog
                Unit
            }
            else -> {
                // Any caseIndex outside 0 to 14, including a negative one, lands here.
                p1 as MaterialDialog
                Unit
            }
        }
    }
}
