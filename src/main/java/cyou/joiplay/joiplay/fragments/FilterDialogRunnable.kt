/*
 * Runnable that passes the catalog fragment and filter reference to one of two refreshAndDismiss
 * helpers: kind 0, or any other kind.
 */
package cyou.joiplay.joiplay.fragments

import kotlin.jvm.internal.Ref

class FilterDialogRunnable(
    val fragment: CatalogListFragment,
    val filterRef: Ref.ObjectRef<*>,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> CatalogFilterDialogActions33.refreshAndDismiss(fragment, filterRef)
            else -> CatalogFilterDialogActions43.refreshAndDismiss(fragment, filterRef)
        }
    }
}
