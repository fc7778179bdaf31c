package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.adapters.GameListAdapter

class AdapterRefreshRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {
    /**
     * Kind 0 re-sorts the launcher's game list. Any other kind runs target as an action.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as LauncherFragment
                val adapter = fragment.gListView.adapter as GameListAdapter
                adapter.sortGames(fragment.requireContext(), null)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val action = target as () -> Unit
                action.invoke()
            }
        }
    }
}
