/*
 * Dialog callback that only casts its argument and does nothing else; the two shared companion
 * instances let callers reuse one object.
 */
package cyou.joiplay.joiplay.adapters

import com.afollestad.materialdialogs.MaterialDialog

class NoOpDialogLambda(val caseIndex: Int) : (MaterialDialog) -> Unit {
    override fun invoke(p1: MaterialDialog) {
        when (caseIndex) {
            0 -> p1 as MaterialDialog
            else -> p1 as MaterialDialog
        }
    }

    companion object {
        @JvmField
        val zeroInstance = NoOpDialogLambda(0)

        @JvmField
        val oneInstance = NoOpDialogLambda(1)
    }
}
