/*
 * Shows an available update described by the intent: it checks the intent's action, decodes the
 * update extra from JSON into UpdateService.Update, then fills the icon, message and changelog and
 * wires the download button to UpdateLinkClickListener. Any failed check returns early and leaves
 * the screen with only the cancel button working.
 */
package cyou.joiplay.joiplay.activities

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import coil.load
import coil.request.CachePolicy
import coil.size.Scale
import coil.transform.RoundedCornersTransformation
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import app.config.GlobalStore
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.services.UpdateService
import cyou.joiplay.joiplay.utilities.SdpConverter
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import theme.ThemeOverlays

class UpdateActivity : AppCompatActivity() {
    /**
     * Views are bound in onCreate right after setContentView.
     */
    lateinit var iconImageView: ImageView
    lateinit var messageTextView: MaterialTextView
    lateinit var changelogTextView: MaterialTextView
    lateinit var cancelButton: MaterialButton
    lateinit var downloadButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place when the layout is
        // inflated.
        ThemeOverlays.applyTheme(this, GlobalStore.getSettings().themeConfig)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        iconImageView = this.findViewById<ImageView>(R.id.icon)
        messageTextView = this.findViewById<MaterialTextView>(R.id.message)
        changelogTextView = this.findViewById<MaterialTextView>(R.id.changelog)
        cancelButton = this.findViewById<MaterialButton>(R.id.cancel)
        downloadButton = this.findViewById<MaterialButton>(R.id.download)

        // Set before the early returns so the screen can be closed even when the intent is
        // rejected.
        cancelButton.setOnClickListener { this.finish() }

        if (intent == null) {
            return
        }
        if (intent.action == null) {
            return
        }

        // Only actions beginning with this prefix are handled.
        if (!(intent.action as String).startsWith("JoiPlay.Update.ACTION")) {
            return
        }

        val data = intent.getStringExtra("update")

        if (data.isNullOrBlank()) {
            return
        }

        val update: UpdateService.Update?

        try {
            // The nullable serializer turns JSON null into a null update, handled below; malformed
            // JSON throws and is logged.
            update = Json.decodeFromString(UpdateService.Update.serializer().nullable, data)
        } catch (e: Exception) {
            Log.d("UpdateActivity", Log.getStackTraceString(e))
            return
        }

        if (update == null) {
            return
        }
        val changelog = update.changelog
        Log.d("UpdateActivity", "ChangeLog $changelog")

        // The icon comes from the app's assets, named by the update's id, so an id of x loads
        // icon/x.png.
        iconImageView.load(Uri.parse("file:///android_asset/icon/" + update.id + ".png")) {
            // Caching is off, so each load reads the asset again.
            memoryCachePolicy(CachePolicy.DISABLED)
            diskCachePolicy(CachePolicy.DISABLED)
            scale(Scale.FILL)
            crossfade(false)
            placeholder(R.drawable.nopreview)
            // Corners are rounded by 8 sdp, converted to pixels for the current screen.
            transformations(RoundedCornersTransformation(SdpConverter.sdpToPixels(8).toFloat()))
        }

        messageTextView.text = getResources()
            .getString(
                R.string.update_found,
                update.name, update.version
            )

        changelogTextView.text = changelog

        // Only a decoded update gets a download action.
        downloadButton.setOnClickListener(
            UpdateLinkClickListener(update, this)
        )
    }
}
