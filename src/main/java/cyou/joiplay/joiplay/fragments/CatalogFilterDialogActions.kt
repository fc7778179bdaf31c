package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

/**
 * The end of a catalog filter run (FilterLabelUpdater kind 0, FilterDialogRunnable): the catalog
 * list is redrawn from its adapter's items and the progress dialog held in filterRef closes.
 */
object CatalogFilterDialogActions33 {
    /** Posts refreshAndDismiss to the UI thread. */
    fun postRefresh(fragment: CatalogListFragment, filterRef: Ref.ObjectRef<*>) {
        fragment.requireActivity().runOnUiThread(FilterDialogRunnable(fragment, filterRef, 0))
    }

    fun refreshAndDismiss(fragment: CatalogListFragment, filterRef: Ref.ObjectRef<*>) {
        fragment.gamesListView.adapter?.notifyDataSetChanged()
        (filterRef.element as MaterialDialog?)?.dismiss()
    }
}

/** FilterDialogRunnable's other kinds: the same redraw, then the dialog closes. */
object CatalogFilterDialogActions43 {
    fun refreshAndDismiss(fragment: CatalogListFragment, filterRef: Ref.ObjectRef<*>) {
        CatalogFilterDialogActions33.refreshAndDismiss(fragment, filterRef)
    }
}
