package app.ui.keymapping;

import android.app.Activity;
import android.app.Dialog;

import cyou.joiplay.joipad.KeyMapProfile;
import app.ui.listeners.GameSettings;
import cyou.joiplay.commons.models.Game;

/**
 * State for the settings dialog; its click handler reads activity, profile and game from here to
 * open the key mapping dialog.
 */
public final class SettingsDialogHolder {
    public Activity activity;
    public KeyMapProfile profile;
    public Game game;
    public Dialog dialog;
    public GameSettings settings;
}
