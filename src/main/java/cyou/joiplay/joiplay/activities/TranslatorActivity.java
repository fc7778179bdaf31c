/*
 * Activity that only inflates the translator layout on creation; super.onCreate runs first so
 * AppCompat setup comes before setContentView.
 */
package cyou.joiplay.joiplay.activities;

import android.os.Bundle;

import cyou.joiplay.joiplay.R;

public final class TranslatorActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator);
    }
}
