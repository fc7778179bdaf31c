/*
 * Single click listener whose kind picks both the action and the type that target is cast to, so
 * kind and target must be paired at construction or the cast throws ClassCastException. Kind 0
 * dismisses the key mapping dialog. Kind 1 closes the settings dialog and opens the key mapping
 * dialog for the same activity, profile and game. Kind 2 clears a text field, 3 hands the click to
 * DialogHolder.handleClick, 4 toggles password masking and 5 forwards to BottomSheet.h.
 */
package app.ui.keymapping;

import cyou.joiplay.joipad.KeyMapProfile;
import app.textfield.DialogHolder;
import app.textfield.PasswordField;
import app.textfield.TextFieldHolder;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.bottomsheets.BottomSheet;
import com.google.android.material.datepicker.o_2;

import cyou.joiplay.commons.models.Game;
import cyou.joiplay.joipad.R;

public final class DialogClickListener
implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            default: {
                o_2 datePickerItem = (o_2)this.target;
                datePickerItem.j();
                throw null;
            }
            case 5: {
                BottomSheet.h((BottomSheet)this.target, view);
                return;
            }
            case 4: {
                PasswordField passwordField = (PasswordField)this.target;
                TextView textView = passwordField.textView;
                if (textView != null) {
                    // The selection end is read before the transformation is swapped so it can be
                    // restored afterwards. It is -1 when there is no selection, and the check
                    // below skips that case.
                    int n = textView.getSelectionEnd();
                    int n2 = n;
                    textView = passwordField.textView;
                    // Toggle between showing and hiding the password, keeping the cursor position
                    if (textView != null && textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        passwordField.textView.setTransformationMethod(null);
                    } else {
                        passwordField.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (n2 >= 0) {
                        passwordField.textView.setSelection(n2);
                    }
                    passwordField.refreshState();
                }
                return;
            }
            case 3: {
                ((DialogHolder)this.target).handleClick();
                return;
            }
            case 2: {
                TextFieldHolder textFieldHolder = (TextFieldHolder)this.target;
                EditText editText = textFieldHolder.editText;
                // A holder whose EditText is absent ignores the click and refreshes nothing.
                if (editText != null) {
                    Editable editable = editText.getText();
                    if (editable != null) {
                        editable.clear();
                    }
                    textFieldHolder.refreshState();
                    return;
                }
                return;
            }
            case 0: {
                ((KeyMappingDialogHolder)this.target).dialog.dismiss();
                return;
            }
            // Kind 1 leaves the switch and runs the dialog setup below.
            case 1: 
        }
        SettingsDialogHolder settingsDialogHolder = (SettingsDialogHolder)this.target;
        settingsDialogHolder.dialog.dismiss();
        KeyMappingDialogHolder keyMappingDialogHolder = new KeyMappingDialogHolder();
        Activity activity = settingsDialogHolder.activity;
        KeyMapProfile keyMapProfile = settingsDialogHolder.profile;
        // The new dialog edits the same profile object as the settings holder, so changes made in
        // the key mapping list appear in the settings profile.
        keyMappingDialogHolder.profile = settingsDialogHolder.profile;
        Game game = settingsDialogHolder.game;
        keyMappingDialogHolder.dialog = new Dialog(activity, R.style.JoiPad_AlertDialog);
        // Window features must be requested before setContentView, and the view lookups below need
        // the content set first.
        keyMappingDialogHolder.dialog.requestWindowFeature(1);
        keyMappingDialogHolder.dialog.setCancelable(true);
        keyMappingDialogHolder.dialog.setContentView(R.layout.keymapping_layout);
        keyMappingDialogHolder.listView = (ListView)keyMappingDialogHolder.dialog.findViewById(R.id.mapListView);
        keyMappingDialogHolder.closeButton = (Button)keyMappingDialogHolder.dialog.findViewById(R.id.mapCloseButton);
        KeyMappingAdapter keyMappingAdapter = new KeyMappingAdapter(keyMappingDialogHolder, activity, game, keyMapProfile);
        keyMappingDialogHolder.listView.setAdapter(keyMappingAdapter);
        // The close button gets a kind 0 listener, which dismisses this new dialog.
        keyMappingDialogHolder.closeButton.setOnClickListener(new DialogClickListener(keyMappingDialogHolder, 0));
        // Key presses inside the dialog go to KeyMapListener, which adds unmapped keys to the
        // list.
        keyMappingDialogHolder.dialog.setOnKeyListener(new KeyMapListener(keyMappingDialogHolder, keyMappingAdapter));
        keyMappingDialogHolder.dialog.show();
    }
}
