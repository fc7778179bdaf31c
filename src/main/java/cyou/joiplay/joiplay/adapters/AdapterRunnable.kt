package cyou.joiplay.joiplay.adapters

import cyou.joiplay.joiplay.utilities.RtpManager

// Runnable that dispatches on [kind] to one of the adapter refresh actions.
class AdapterRunnable(private val target: Any?, private val kind: Int) : Runnable {
    override fun run() {
        // Kinds 0 to 2 need a FileManagerAdapter target; every other kind treats the target as an
        // RtpManager.
        when (kind) {
            0 -> (target as FileManagerAdapter).refreshAdapter()
            1 -> (target as FileManagerAdapter).refreshAdapterAfterLoad()
            2 -> (target as FileManagerAdapter).notifyDataSetChanged()
            // The RTP's install set-up (named GameListAdapter.startEngineSetup by the caller).
            else -> (target as RtpManager).promptInstall()
        }
    }
}
