/*
 * List adapter that shows each controller key of a profile as a row with its bound key, a spinner
 * to change it and a remove button. Rows are built from the profile's map entries. Spinner changes
 * come back through saveMapping, which writes the whole profile as JSON to the game's
 * gamepad.json. If writing fails, it closes the dialog and shows an error dialog.
 */
package app.ui.keymapping;

import app.dialog.ErrorDialogBuilder;
import cyou.joiplay.joipad.KeyMapProfile;
import app.ui.listeners.RemoveKeyListener;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cyou.joiplay.joipad.KeyMapProfileJson;

import cyou.joiplay.commons.models.Game;
import cyou.joiplay.joipad.R;
import cyou.joiplay.joipad.view.KeyCodeSpinner;

import java.io.File;
import java.util.Map;

public final class KeyMappingAdapter
extends BaseAdapter {
    public final KeyMappingDialogHolder dialogHolder;
    public final Activity activity;
    public final Game game;
    public final KeyMapProfile profile;
    public final LayoutInflater inflater;

    public KeyMappingAdapter(KeyMappingDialogHolder keyMappingDialogHolder, Activity activity, Game game, KeyMapProfile keyMapProfile) {
        this.dialogHolder = keyMappingDialogHolder;
        this.activity = activity;
        this.game = game;
        this.profile = keyMapProfile;
        this.inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
    }

    public final void saveMapping() {
        Game game = this.game;
        try {
            File file = mappingFile(game);
            File parent = file.getParentFile();
            // Missing folders are created first so that saving works for a game with no mapping
            // file yet.
            if (!parent.exists()) {
                file.getParentFile().mkdirs();
            }
            KeyMapProfileJson.saveToFile(this.profile, file);
            return;
        }
        catch (Exception exception) {
            String trace = Log.getStackTraceString(exception);
            Log.d("KeyMappingDialog", trace);
        }
        this.dialogHolder.dialog.dismiss();
        ErrorDialogBuilder errorDialogBuilder = new ErrorDialogBuilder();
        errorDialogBuilder.titleRes = R.string.error;
        errorDialogBuilder.messageRes = R.string.could_not_save_settings;
        errorDialogBuilder.show(this.activity);
    }

    /** The game's gamepad.json, where the mapping is saved and the pad loads it from. */
    public static File mappingFile(Game game) {
        // A folder under the external storage root holds the file itself. For example, with root
        // /storage/emulated/0 and folder /storage/emulated/0/Games/X, the file is
        // /storage/emulated/0/Games/X/gamepad.json. Any other folder maps to
        // <root>/JoiPlay/games/<game id>/gamepad.json.
        String path = game.getFolder().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) ? game.getFolder() + "/" + "gamepad.json" : Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "JoiPlay" + "/" + "games" + "/" + game.getId() + "/" + "gamepad.json";
        return new File(path);
    }

    @Override
    public final int getCount() {
        return this.profile.controllerKeyMap.size();
    }

    @Override
    public final Object getItem(int n) {
        // Positions follow the map's iteration order, re-read on each call, so rows can shift when
        // keys are added or removed.
        return this.profile.controllerKeyMap.entrySet().toArray()[n];
    }

    @Override
    public final long getItemId(int n) {
        // The id is the entry's hash, so it changes when a key's binding changes, and two entries
        // may share an id.
        return this.profile.controllerKeyMap.entrySet().toArray()[n].hashCode();
    }

    @Override
    public final View getView(int n, View view, ViewGroup viewGroup) {
        // Recycled row views are reused, and listeners are set again on every bind so they point
        // at the current entry.
        if (view == null) {
            int n2 = R.layout.mapping_item_layout;
            view = this.inflater.inflate(n2, viewGroup, false);
        }
        TextView textView = (TextView)view.findViewById(R.id.mappingKeyTextView);
        KeyCodeSpinner keyCodeSpinner = (KeyCodeSpinner)view.findViewById(R.id.mappingKeyBindSpinner);
        Button button = (Button)view.findViewById(R.id.mappingKeyRemoveButton);
        Map.Entry entry = (Map.Entry)this.getItem(n);
        n = (Integer)entry.getKey();
        // Shows the key's name without the KEYCODE_ prefix; for example, KEYCODE_BUTTON_A is shown
        // as BUTTON_A.
        textView.setText(KeyEvent.keyCodeToString(n).replace("KEYCODE_", ""));
        keyCodeSpinner.setKey((Integer)entry.getValue());
        button.setOnClickListener(new RemoveKeyListener(this, 1, entry));
        keyCodeSpinner.setOnItemSelectedListener(new KeyBindingSelectionListener(this, keyCodeSpinner, entry));
        return view;
    }
}
