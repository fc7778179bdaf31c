/*
 * Handles the lock screen keypad: each listener is bound to one key index, and onClick maps that
 * index to a digit append, a delete or a submit. Digits are appended only while the field is
 * shorter than the fragment's pinLength. Submit hashes the entered PIN with SHA-256 and, in setup
 * mode, stores the result in the fragment's private preferences and turns the lockscreen setting
 * on; otherwise it compares the result with the stored value. On success both paths mark the app
 * ready, navigate onward, swap the toolbar and try to load a banner ad.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Context
import android.view.View
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.utilities.loadBannerAd
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.utilities.LauncherUtils
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import app.config.GlobalStore

class LockScreenKeyListener(val fragment: LockScreenFragment, val key: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Index to action: 0 appends 0, 1 to 3 append 7 to 9, 6 to 10 append 1 to 5, any other
        // index appends 6, 4 submits and 5 deletes one character.
        when (key) {
            0 -> switch0()
            1 -> switch1()
            2 -> switch2()
            3 -> switch3()
            4 -> switch4()
            5 -> switch5()
            6 -> switch6()
            7 -> switch7()
            8 -> switch8()
            9 -> switch9()
            10 -> switch10()
            else -> switchElse()
        }
    }

    fun switch0() {
        // Caps input at pinLength; with pinLength 4 and three digits typed, one more is appended
        // and later presses are ignored.
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("0")
        }
    }

    fun switch1() {
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("7")
        }
    }

    fun switch2() {
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("8")
        }
    }

    fun switch3() {
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("9")
        }
    }

    fun switch4() {
        // Submitting is refused with a snackbar until the field has reached pinLength, which the
        // digit keys never let it pass.
        if (fragment.passwordField.text.length < fragment.pinLength) {
            LauncherUtils.showSnackbar(
                fragment.requireContext(),
                fragment.requireView(),
                R.string.pin_not_large_enough
            )
        } else {
            val pin = fragment.passwordField.text.toString()

            // Hash; the digest bytes are read back as UTF-8 text and stored as is
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(pin.toByteArray())
            val convertedPass =
                BufferedReader(InputStreamReader(ByteArrayInputStream(digest), Charsets.UTF_8), 8192)
                    .readText()

            // Setup mode: the hash overwrites any earlier value under the key password in the
            // preferences file named by the fragment's logTag.
            if (fragment.args.enableSetup) {
                val sharedPreferences =
                    fragment.requireContext().getSharedPreferences(fragment.logTag, Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putString("password", convertedPass)
                editor.apply()


                // The lockscreen flag is written into the global settings and saved, alongside the
                // stored hash.
                var settings = GlobalStore.getSettings()
                settings.app["lockscreen"] = primitiveDataOf(true)
                SettingsFactory.save(settings, null)

                JoiPlay.isReady = true

                // Setup ends on MainFragment with the sub-page toolbar, while an unlock below goes
                // to HomeFragment with the home toolbar.
                val activity = fragment.requireActivity() as MainActivity
                activity.navController.navigate(R.id.MainFragment, null)
                activity.showSubPageToolbar()
                try {
                    loadBannerAd(activity.mainBannerAdLay)
                } catch (ex: Exception) {
                }
            } else {
                val sharedPreferences =
                    fragment.requireContext().getSharedPreferences(fragment.logTag, Context.MODE_PRIVATE)
                val password = sharedPreferences.getString("password", "")
                // Check mode: the fresh hash must equal the stored one exactly; a mismatch leaves
                // the entered digits in place and only shows a snackbar.
                if (convertedPass == password) {
                    JoiPlay.isReady = true
                    val activity = fragment.requireActivity() as MainActivity
                    activity.navController.navigate(R.id.HomeFragment, null)
                    activity.showHomeToolbar()
                    try {
                        loadBannerAd(activity.mainBannerAdLay)
                    } catch (ex: Exception) {

                    }
                } else {
                    LauncherUtils.showSnackbar(
                        fragment.requireContext(),
                        fragment.requireView(),
                        R.string.wrong_password
                    )
                }
            }
        }
    }

    fun switch5() {
        // Backspace removes the last character and does nothing on an empty field.
        if (fragment.passwordField.text.isNotEmpty()) {
            fragment.passwordField.text =
                fragment.passwordField.text.subSequence(0, fragment.passwordField.text.length - 1)
        }

    }

    fun switch6() {
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("1")
        }
    }

    fun switch7() {
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("2")
        }
    }

    fun switch8() {
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("3")
        }
    }

    fun switch9() {
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("4")
        }
    }

    fun switch10() {
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("5")
        }
    }

    fun switchElse() {
        if (fragment.passwordField.text.length < fragment.pinLength) {
            fragment.passwordField.append("6")
        }
    }
}
