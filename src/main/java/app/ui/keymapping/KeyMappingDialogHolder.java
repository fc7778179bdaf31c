package app.ui.keymapping;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;

import cyou.joiplay.joipad.KeyMapProfile;

/**
 * Filled in by the settings dialog's click handler before the dialog is shown.
 */
public final class KeyMappingDialogHolder {
    public KeyMapProfile profile;
    public Dialog dialog;
    public ListView listView;
    public Button closeButton;
}
