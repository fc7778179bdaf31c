package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import cyou.joiplay.joiplay.JoiPlay
import kotlin.jvm.internal.Ref
import prefs.getString

internal fun LauncherFragment.applySortFilter(
    sortList: List<String>,
    sortingButton: MaterialButton,
    progressDialog: Ref.ObjectRef<MaterialDialog>
) {
    pendingItems.clear()

    val settings = JoiPlay.getSettings()
    // sortList must be non-empty, since its first entry is the default sort.
    val settingsSort = settings.app.getString("sort", sortList[0])

    sortingButton.text = settingsSort

    // Restore the full game list before sorting it again
    with(adapter) {
        // Rebuild from allGames so an earlier filter does not shrink the sorted result.
        gameList.clear()
        gameList.addAll(0, allGames)
        notifyDataSetChanged()
    }
    adapter.sortGames(requireContext(), settingsSort)

    progressDialog.element.dismiss()
}
