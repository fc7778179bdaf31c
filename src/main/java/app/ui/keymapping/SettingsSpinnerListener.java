/*
 * Spinner listener for two numeric profile settings, chosen by kind: kind 0 stores the selected
 * item in firstOption, and any other kind stores it in secondOption. Items are parsed as integers.
 * A failed parse or cast is logged and leaves the profile unchanged. Nothing is saved here.
 */
package app.ui.keymapping;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public final class SettingsSpinnerListener
implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final SettingsDialogHolder settingsHolder;

    public SettingsSpinnerListener(SettingsDialogHolder settingsDialogHolder, int n) {
        this.kind = n;
        this.settingsHolder = settingsDialogHolder;
    }

    private void resetFirstSpinner(AdapterView<?> adapterView) {
    }

    private void resetSecondSpinner(AdapterView<?> adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int n, long l) {
        switch (this.kind) {
            default: {
                try {
                    String item = (String)adapterView.getItemAtPosition(n);
                    // For example, an item "3" stores 3, while "abc" throws NumberFormatException,
                    // which is caught below.
                    this.settingsHolder.profile.secondOption = Integer.parseInt(item);
                }
                catch (Exception exception) {
                    String trace = Log.getStackTraceString(exception);
                    Log.d("SettingsDialog", trace);
                }
                break;
            }
            case 0: {
                try {
                    String item = (String)adapterView.getItemAtPosition(n);
                    this.settingsHolder.profile.firstOption = Integer.parseInt(item);
                }
                catch (Exception exception) {
                    String trace = Log.getStackTraceString(exception);
                    Log.d("SettingsDialog", trace);
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // Unlike onItemSelected, only kinds 0 and 1 react here; other kinds return at once.
        switch (this.kind) {
            default: {
                return;
            }
            case 1: {
                this.resetSecondSpinner(adapterView);
                return;
            }
            case 0: 
        }
        this.resetFirstSpinner(adapterView);
    }
}
