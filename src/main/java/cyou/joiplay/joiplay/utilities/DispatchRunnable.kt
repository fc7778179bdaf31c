/*
 * A Runnable that does one of two jobs chosen by its event code, reading its four untyped
 * parameters only when run. Code 0 writes two HTML strings into a text view, each passed through a
 * given converter. Any other code asks the launcher to pin a shortcut that opens a game. Each
 * parameter must have the type its branch casts it to, or run throws ClassCastException.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.IconCompat
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.commons.models.Game
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import java.io.Serializable
import kotlin.jvm.internal.Ref

class DispatchRunnable(
  private val mFirstParam: Any?,
  private val mSecondParam: Any?,
  private val mThirdParam: Serializable?,
  private val mFourthParam: Any?,
  private val mEventCode: Int
) : Runnable {
  override fun run() {
    when (mEventCode) {
      0 -> { // setInfoHtml
        // The runtime's info and licence pages, each turned into text by the given converter.
        val infoView = mFirstParam as MaterialTextView
        val htmlToString = mSecondParam as (String) -> CharSequence
        infoView.text = htmlToString(mThirdParam as String)
        infoView.append(htmlToString(mFourthParam as String))
      }

      else -> { // pin game shortcut
        val context = mFirstParam as Context
        val game = mSecondParam as Game
        // The icon is read from the holder's element at run time, so it is whatever was stored
        // there last and may be null.
        val icon = mThirdParam as Ref.ObjectRef<IconCompat?>
        val intent = mFourthParam as Intent
        try {
          // Where pinning is not supported, nothing happens.
          if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            val id = game.id
            // The title fills both label fields; build() rejects an empty title or no intent.
            val shortcut = ShortcutInfoCompat.Builder(context, id)
              .setShortLabel(game.title)
              .setLongLabel(game.title)
              .setIcon(icon.element)
              .setIntents(arrayOf(intent))
              .build()
            // With a null callback, the app gets no notice of whether the user accepted.
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)
          }
        } catch (ignored: Exception) {
        }
      }
    }
  }
}
