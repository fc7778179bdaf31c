package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.graphics.drawable.IconCompat
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.commons.models.Game
import k1.a_2
import o2.c_2
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * mEventCode decides how each parameter is cast, so a mismatched pairing throws ClassCastException
 * in run().
 */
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
        RuntimeManagerLoadInfo.setInfoHtml(
          mFirstParam as MaterialTextView, mSecondParam as (String) -> Unit, mThirdParam as String, mFourthParam as String
        )
      }

      else -> { // pin game shortcut
        // Any event code other than 0 pins a game shortcut.
        val context = mFirstParam as Context
        val game = mSecondParam as Game
        val icon = mThirdParam as Ref.ObjectRef<IconCompat?>
        val intent = mFourthParam as Intent
        // Exceptions, including the label and intent checks below, are swallowed, so a failed pin
        // does nothing.
        try {
          if (a_2.f(context)) {
            val id = game.id
            val shortcut = c_2()
            shortcut.d = context
            shortcut.c = id
            // The title fills both label fields; an empty title is rejected below.
            shortcut.g = game.title
            shortcut.p = game.title
            shortcut.v = icon.element
            shortcut.f = arrayOf(intent)
            if (TextUtils.isEmpty(shortcut.g)) {
              throw IllegalArgumentException("Shortcut must have a non-empty label")
            }
            val intentArr = shortcut.f
            if (intentArr == null || intentArr.isEmpty()) {
              throw IllegalArgumentException("Shortcut must have an intent")
            }
            a_2.m(context, shortcut)
          }
        } catch (ignored: Exception) {
        }
      }
    }
  }
}
