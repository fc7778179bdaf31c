package app.ui.listeners

/** The player the on-screen pad drives: its keys, and closing it from the pad's close button. */
interface KeyEventSender : KeyDownSender, KeyUpSender {
    fun closeActivity()
}
