package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.utilities.MetadataLoader

private suspend fun loadTitleSuggestions(fragment: LauncherFragment) {
    // Replaces the fragment's cached entries with a fresh load each call.
    fragment.titleSuggestions = MetadataLoader.loadGameEntries(fragment.requireContext())
    val suggestions = fragment.titleSuggestions.map { it.title }

}
