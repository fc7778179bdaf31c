package app.ui.listeners

/** Sends a key release to the game (the on-screen pad and the controller mapping call it). */
interface KeyUpSender {
    fun sendKeyUp(keyCode: Int)
}
