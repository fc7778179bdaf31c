/*
 * Runs the first-launch intro using the AppIntro library. The activity switches the app locale to
 * the system language, sets a parallax page transition, locks the back button and disables skip.
 * It then adds four illustrated slides, the terms and privacy fragments and a closing slide, all
 * on one background color. Pressing done saves the finished intro state and hands control to
 * MainActivity.
 */
package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment
import com.github.appintro.AppIntroPageTransformerType
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.PrivacyPolicySlideFragment
import cyou.joiplay.joiplay.fragments.TOSFragment
import cyou.joiplay.joiplay.models.Intro
import cyou.joiplay.joiplay.models.save
import java.util.Locale

class IntroActivity : AppIntro() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Set app locale.
    val language = Resources.getSystem().configuration.locale.language
    // Only the language code of the system locale is kept, so a system locale such as pt_BR
    // becomes plain pt; setDefault also changes the process-wide default locale.
    val setLocale = Locale(language)
    val conf: Configuration = Configuration(resources.configuration)
    Locale.setDefault(setLocale)
    conf.setLocale(setLocale)
    // The update runs after super.onCreate and before the slide strings below are read.
    baseContext.resources.updateConfiguration(conf, baseContext.resources.displayMetrics)
    // Set colors
    val slideBackgroundColor = resources.getColor(R.color.primary_material_dark)
    // Set animation style.
    setTransformer(AppIntroPageTransformerType.Parallax(titleParallaxFactor = 1.0, imageParallaxFactor = -1.0, viewParallaxFactor = 2.0))
    // Set appearance.
    setSystemBackButtonLocked(true)
    // With the back button locked and skip turned off, the slides are left by paging forward to
    // the done button.
    setSkipButtonEnabled(false)
    setStatusBarColor(slideBackgroundColor)
    setNavBarColor(slideBackgroundColor)
    // Add slides

    addSlide(
      AppIntroFragment.newInstance(
        title = resources.getString(R.string.intro_1_1),
        description = resources.getString(R.string.intro_1_2),
        imageDrawable = R.drawable.svg_joihub_logo,
        backgroundColor = slideBackgroundColor
      )
    )
    addSlide(
      AppIntroFragment.newInstance(
        title = resources.getString(R.string.intro_2_1),
        description = resources.getString(R.string.intro_2_2),
        imageDrawable = R.drawable.bunders_1,
        backgroundColor = slideBackgroundColor
      )
    )
    addSlide(
      AppIntroFragment.newInstance(
        title = resources.getString(R.string.intro_3_1),
        description = resources.getString(R.string.intro_3_2),
        imageDrawable = R.drawable.bundlesrpgmaker,
        backgroundColor = slideBackgroundColor
      )
    )
    addSlide(
      AppIntroFragment.newInstance(
        title = resources.getString(R.string.intro_4_1),
        description = resources.getString(R.string.intro_4_2),
        imageDrawable = R.drawable.bundle_renpy,
        backgroundColor = slideBackgroundColor
      )
    )
    // The terms and privacy slides sit between the four feature slides and the closing slide, so
    // they come before the done button in page order.
    addSlide(TOSFragment())
    addSlide(PrivacyPolicySlideFragment())
    addSlide(
      AppIntroFragment.newInstance(
        title = resources.getString(R.string.intro_5_1),
        description = resources.getString(R.string.intro_5_2),
        imageDrawable = R.drawable.svg_done,
        backgroundColor = slideBackgroundColor
      )
    )
    // OK button text.
    setDoneText(resources.getString(R.string.dialog_ok))
  }

  override fun onDonePressed(currentFragment: Fragment?) {
    // Set intro data to true (finished).
    Intro(true).save()
    // Invoke the MainActivity.
    val main = Intent(this, MainActivity::class.java)
    startActivity(main)
    // Kill the current activity.
    finish()

    // finish only marks the activity to close, so the base done handling still runs after
    // MainActivity has been started.
    super.onDonePressed(currentFragment)
  }
}
