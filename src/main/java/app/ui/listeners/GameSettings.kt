package app.ui.listeners

/** The settings object the pad's settings dialog holds (SettingsDialogHolder.settings); no code reads a member of it. */
class GameSettings
