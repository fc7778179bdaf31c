package app.ui.listeners

/** Sends a key press to the game (the on-screen pad and the controller mapping call it). */
interface KeyDownSender {
    fun sendKeyDown(keyCode: Int)
}
