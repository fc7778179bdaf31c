/*
 * Shows a numeric keypad used to enable or disable the lock screen, as chosen by the enableSetup
 * navigation argument. Building the view hides the toolbar, switches the activity's resources to
 * the system language, inflates the layout and gives each key a LockScreenKeyListener holding this
 * fragment and an action code. The clear key also gets a ClearPasswordListener for long presses.
 * The banner ad layout is hidden while the keypad is shown.
 */
package cyou.joiplay.joiplay.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import java.util.Locale

class LockScreenFragment() : Fragment() {
    val logTag = "LockScreen"

    val pinLength = 8

    val args: LockScreenFragmentArgs by navArgs()

    /**
     * Set in onCreateView, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var passwordField: MaterialTextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (requireActivity() as MainActivity).hideToolbar()
        val activity = requireActivity()
        // Only the language of the system configuration is kept; for example, a system set to
        // pt-BR gives a Locale of just pt.
        val locale = Locale(android.content.res.Resources.getSystem().configuration.locale.language)
        val configuration = Configuration(activity.resources.configuration)
        // This changes the process-wide default Locale, so later formatting anywhere in the app
        // uses it too.
        Locale.setDefault(locale)
        configuration.setLocale(locale)

        // Has to run before the inflate below so that strings in the inflated layout come from the
        // chosen language.
        activity.baseContext.resources.updateConfiguration(configuration,activity.baseContext.resources.displayMetrics)

        val view = inflater.inflate(R.layout.fragment_lockscreen, container, false)
        val title = view.findViewById<TextView>(R.id.title)
        passwordField = view.findViewById<MaterialTextView>(R.id.statusText)
        val buttonNum0 = view.findViewById<ImageButton>(R.id.button_num_0)
        val buttonNum1 = view.findViewById<ImageButton>(R.id.button_num_1)
        val buttonNum2 = view.findViewById<ImageButton>(R.id.button_num_2)
        val buttonNum3 = view.findViewById<ImageButton>(R.id.button_num_3)
        val buttonNum4 = view.findViewById<ImageButton>(R.id.button_num_4)
        val buttonNum5 = view.findViewById<ImageButton>(R.id.button_num_5)
        val buttonNum6 = view.findViewById<ImageButton>(R.id.button_num_6)
        val buttonNum7 = view.findViewById<ImageButton>(R.id.button_num_7)
        val buttonNum8 = view.findViewById<ImageButton>(R.id.button_num_8)
        val buttonNum9 = view.findViewById<ImageButton>(R.id.button_num_9)
        val buttonNumEnter = view.findViewById<ImageButton>(R.id.button_num_enter)
        val buttonNumClear = view.findViewById<ImageButton>(R.id.button_num_clear)

        title.setText(if (args.enableSetup) R.string.enable_lockscreen else R.string.disable_lockscreen)


        // The codes passed here are not the key's digit: 0 gets 0, digits 1 to 6 get 6 to 11,
        // digits 7 to 9 get 1 to 3, enter gets 4 and clear gets 5. The listener's code decides
        // what each one does.
        buttonNum0.setOnClickListener(LockScreenKeyListener(this, 0))
        buttonNum1.setOnClickListener(LockScreenKeyListener(this, 6))
        buttonNum2.setOnClickListener(LockScreenKeyListener(this, 7))
        buttonNum3.setOnClickListener(LockScreenKeyListener(this, 8))
        buttonNum4.setOnClickListener(LockScreenKeyListener(this, 9))
        buttonNum5.setOnClickListener(LockScreenKeyListener(this, 10))
        buttonNum6.setOnClickListener(LockScreenKeyListener(this, 11))
        buttonNum7.setOnClickListener(LockScreenKeyListener(this, 1))
        buttonNum8.setOnClickListener(LockScreenKeyListener(this, 2))
        buttonNum9.setOnClickListener(LockScreenKeyListener(this, 3))
        buttonNumEnter.setOnClickListener(LockScreenKeyListener(this, 4))
        buttonNumClear.setOnClickListener(LockScreenKeyListener(this, 5))
        buttonNumClear.setOnLongClickListener(ClearPasswordListener(this))

        val mainActivity = requireActivity() as MainActivity

        // Any exception from reaching the banner layout is caught and ignored, so the keypad view
        // is still returned.
        try {
            mainActivity.mainBannerAdLay.visibility = View.GONE
        } catch (e: Exception) {
        }

        return view
    }
}
