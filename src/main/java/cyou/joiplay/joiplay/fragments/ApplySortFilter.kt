package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import cyou.joiplay.joiplay.JoiPlay
import kotlin.jvm.internal.Ref
import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveDataReader

internal fun LauncherFragment.applySortFilter(
    sortList: List<String>,
    sortingButton: MaterialButton,
    progressDialog: Ref.ObjectRef<MaterialDialog>
) {
    pendingItems.clear()

    val settings = GlobalStore.getSettings()
    // sortList must be non-empty, since its first entry is the default sort.
    val settingsSort = PrimitiveDataReader.getString(settings.app, "sort", sortList[0])

    sortingButton.text = settingsSort

    // Restore the full game list before sorting it again
    with(adapter) {
        // Rebuild from gamesSnapshot so an earlier filter does not shrink the sorted result.
        games.clear()
        games.addAll(0, gamesSnapshot)
        notifyDataSetChanged()
    }
    adapter.sortGames(requireContext(), settingsSort)

    progressDialog.element.dismiss()
}
