package app.ui.keymapping;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cyou.joiplay.joipad.KeyMapProfile;

/**
 * Filled in by the settings dialog's click handler before the dialog is shown. Its own click, the
 * close button's (DialogClickListener kind 0), dismisses the dialog.
 */
public final class KeyMappingDialogHolder
implements View.OnClickListener {
    public KeyMapProfile profile;
    public Dialog dialog;
    public ListView listView;
    public Button closeButton;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
