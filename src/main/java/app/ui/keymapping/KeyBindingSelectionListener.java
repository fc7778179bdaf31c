/*
 * Spinner listener for one row of the key mapping list. It turns the chosen key name back into a
 * key code, binds it to the row's controller key in the profile and saves the profile file
 * immediately.
 */
package app.ui.keymapping;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cyou.joiplay.joipad.view.KeyCodeSpinner;

import java.util.Map;

public final class KeyBindingSelectionListener
implements AdapterView.OnItemSelectedListener {
    public final KeyMappingAdapter adapter;
    public final Map.Entry mapEntry;

    public KeyBindingSelectionListener(KeyMappingAdapter keyMappingAdapter, KeyCodeSpinner keyCodeSpinner, Map.Entry entry) {
        this.adapter = keyMappingAdapter;
        this.mapEntry = entry;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int n, long l) {
        String item = (String)adapterView.getItemAtPosition(n);
        // Reading the field makes sure KeyCodeSpinner is initialised
        int initMarker = KeyCodeSpinner.INIT_MARKER;
        // Spinner items are names without the KEYCODE_ prefix, so the prefix is put back; for
        // example, BUTTON_A is looked up as KEYCODE_BUTTON_A.
        Integer keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + item);
        KeyMappingAdapter keyMappingAdapter = this.adapter;
        // This replaces the value for a key that is already present, so the list keeps its size.
        keyMappingAdapter.profile.controllerKeyMap.put((Integer)this.mapEntry.getKey(), keyCode);
        keyMappingAdapter.saveMapping();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
