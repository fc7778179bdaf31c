package cyou.joiplay.joiplay.fragments

import android.os.Handler
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

/**
 * The end of a catalog list filter: the list shows the adapter's items again and the dialog held in
 * filterRef closes.
 */
internal object CatalogFilterDialogActions {
    fun refreshAndDismiss(fragment: CatalogListFragment, filterRef: Ref.ObjectRef<*>) {
        fragment.gamesListView.adapter?.notifyDataSetChanged()
        (filterRef.element as MaterialDialog).dismiss()
    }

    /** Runs refreshAndDismiss on the main looper. */
    fun postRefresh(fragment: CatalogListFragment, filterRef: Ref.ObjectRef<*>) =
        Handler(Looper.getMainLooper()).post { refreshAndDismiss(fragment, filterRef) }
}
