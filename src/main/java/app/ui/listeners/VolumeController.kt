package app.ui.listeners

/** A player that can mute its game (the on-screen pad's mute button). */
interface VolumeController {
    fun setVolume(enabled: Boolean)
}
