// Stand-in for AppIntro's com.github.appintro.AppIntroFragment (AppIntro is served by no registry
// here): a slide with a title, an image and a description on a background colour.
package com.github.appintro

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {

    companion object {
        const val TAG_TITLE = "appintro_title"
        const val TAG_IMAGE = "appintro_image"
        const val TAG_DESCRIPTION = "appintro_description"

        fun newInstance(
            title: CharSequence? = null,
            description: CharSequence? = null,
            imageDrawable: Int = 0,
            backgroundColor: Int = 0,
        ): AppIntroFragment = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence("title", title)
                putCharSequence("description", description)
                putInt("drawable", imageDrawable)
                putInt("bg_color", backgroundColor)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        val dp = context.resources.displayMetrics.density
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding((24 * dp).toInt(), (24 * dp).toInt(), (24 * dp).toInt(), (24 * dp).toInt())
            setBackgroundColor(args.getInt("bg_color"))
        }
        val title = TextView(context).apply {
            tag = TAG_TITLE
            text = args.getCharSequence("title")
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
        }
        val image = ImageView(context).apply {
            tag = TAG_IMAGE
            val drawable = args.getInt("drawable")
            if (drawable != 0) setImageResource(drawable)
        }
        val description = TextView(context).apply {
            tag = TAG_DESCRIPTION
            text = args.getCharSequence("description")
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        val size = (160 * dp).toInt()
        root.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(image, LinearLayout.LayoutParams(size, size).apply { setMargins(0, (24 * dp).toInt(), 0, (24 * dp).toInt()) })
        root.addView(description, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }
}
