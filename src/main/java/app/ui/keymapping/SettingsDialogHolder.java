package app.ui.keymapping;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cyou.joiplay.joipad.KeyMapProfile;
import app.ui.listeners.GameSettings;
import cyou.joiplay.commons.models.Game;
import cyou.joiplay.joipad.R;

/**
 * State for the settings dialog; its click handler reads activity, profile and game from here to
 * open the key mapping dialog. The handler is the holder itself, the click of its key-mapping
 * button (DialogClickListener kind 1).
 */
public final class SettingsDialogHolder
implements View.OnClickListener {
    public Activity activity;
    public KeyMapProfile profile;
    public Game game;
    public Dialog dialog;
    public GameSettings settings;

    @Override
    public final void onClick(View view) {
        SettingsDialogHolder settingsDialogHolder = this;
        // The settings dialog closes first, so only one dialog is shown at a time.
        settingsDialogHolder.dialog.dismiss();
        KeyMappingDialogHolder keyMappingDialogHolder = new KeyMappingDialogHolder();
        Activity activity = settingsDialogHolder.activity;
        KeyMapProfile keyMapProfile = settingsDialogHolder.profile;
        // Both holders and the adapter share one profile object, so edits in the mapping list
        // change the settings profile too.
        keyMappingDialogHolder.profile = settingsDialogHolder.profile;
        Game game = settingsDialogHolder.game;
        keyMappingDialogHolder.dialog = new Dialog(activity, R.style.JoiPad_AlertDialog);
        // Window features must be requested before setContentView, which follows.
        keyMappingDialogHolder.dialog.requestWindowFeature(1);
        keyMappingDialogHolder.dialog.setCancelable(true);
        keyMappingDialogHolder.dialog.setContentView(R.layout.keymapping_layout);
        // Views are looked up only after setContentView; before it they would not be found.
        keyMappingDialogHolder.listView = (ListView)keyMappingDialogHolder.dialog.findViewById(R.id.mapListView);
        keyMappingDialogHolder.closeButton = (Button)keyMappingDialogHolder.dialog.findViewById(R.id.mapCloseButton);
        KeyMappingAdapter keyMappingAdapter = new KeyMappingAdapter(keyMappingDialogHolder, activity, game, keyMapProfile);
        keyMappingDialogHolder.listView.setAdapter(keyMappingAdapter);
        // The holder's own click (DialogClickListener kind 0) dismisses the new dialog.
        keyMappingDialogHolder.closeButton.setOnClickListener(keyMappingDialogHolder);
        // Keys pressed while the list is open are added to it by this listener.
        keyMappingDialogHolder.dialog.setOnKeyListener(new KeyMapListener(keyMappingDialogHolder, keyMappingAdapter));
        keyMappingDialogHolder.dialog.show();
    }
}
