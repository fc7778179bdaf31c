package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.utilities.MetadataLoader

internal suspend fun loadTitleSuggestions(fragment: LauncherFragment) {
    // Replaces the fragment's cached entries with a fresh load each call.
    fragment.titleSuggestions = MetadataLoader.loadGameEntries(fragment.requireContext())
    val suggestions = fragment.titleSuggestions.map { it.title }
    // The entry dialog's title field gets the fresh entries as its suggestions.
    fragment.requireActivity().runOnUiThread(LauncherTask(fragment, fragment.titleSuggestions, fragment.gameTitleLay, 0))
}
