package cyou.joiplay.joiplay.adapters

import com.afollestad.materialdialogs.MaterialDialog

// Stores the text entered in the input dialog on the game list adapter.
class TextInputCallback(private val owner: GameListAdapter) : Function2<MaterialDialog, CharSequence, Unit> {
    override operator fun invoke(dialog: MaterialDialog, text: CharSequence) {
        // Only stores the text; nothing here refreshes the list or applies the filter.
        owner.filterText = text.toString()
    }
}
