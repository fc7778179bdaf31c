/*
 * Shows the contents of a game package opened through the launching intent and installs it on
 * request. A background coroutine opens the file as a zip archive, reads and parses its
 * manifest.json, and decodes the icon the manifest names. It then fills in the title, version,
 * description and icon on the UI thread, and labels the button as an update when the game id is
 * already in the library. The install button stays hidden until that step finishes, because its
 * handler depends on the jgpArchive and manifest fields set by the loading coroutine. Installing
 * extracts the archive under filesDir/games/<id>, reports progress through updateProgress, and
 * then adds the game to the saved game map.
 */
package cyou.joiplay.joiplay.installer

import app.config.GlobalStore
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.app.AppCompatActivity
import coil.load
import coil.size.Scale
import coil.transform.RoundedCornersTransformation
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.utilities.FileUtils2
import cyou.joiplay.joiplay.utilities.SdpConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import net.lingala.zip4j.ZipFile
import theme.ThemeOverlays
import java.io.File
import kotlin.jvm.internal.Ref

class InstallerActivity : AppCompatActivity() {
    private lateinit var iconView: AppCompatImageView
    private lateinit var titleTextView: MaterialTextView
    private lateinit var versionTextView: MaterialTextView
    private lateinit var descriptionTextView: MaterialTextView
    lateinit var messageTextView: MaterialTextView
    lateinit var installButton: MaterialButton
    lateinit var cancelButton: MaterialButton
    internal val TAG = "InstallerActivity"
    /**
     * Set by the loading coroutine and read by the install handler; it stays null when the intent
     * has no data, and then the extract call is skipped.
     */
    private var jgpArchive: ZipInstaller? = null
    internal var manifest: Manifest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val globalSettings = GlobalStore.getSettings()
        val themeConfig = globalSettings.themeConfig
        ThemeOverlays.applyTheme(this, themeConfig)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_installer)

        iconView = findViewById(R.id.jgpIcon)
        titleTextView = findViewById(R.id.jgpTitle)
        versionTextView = findViewById(R.id.jgpVersion)
        descriptionTextView = findViewById(R.id.jgpDescription)
        messageTextView = findViewById(R.id.installerMessage)
        installButton = findViewById(R.id.installButton)
        cancelButton = findViewById(R.id.cancelButton)

        // Both buttons stay hidden until the manifest loads, so the install handler cannot run
        // before manifest and jgpArchive hold values.
        installButton.visibility = View.INVISIBLE
        cancelButton.visibility = View.INVISIBLE
        messageTextView.text = resources.getString(R.string.parsingJgp)

        installButton.setOnClickListener {
            // For a manifest id of "mygame", this gives filesDir/games/mygame; with no manifest
            // the path ends in "null".
            val gamePath = "${filesDir.absolutePath}/games/${manifest?.id}"
            val gameFolder = File(gamePath)

            CoroutineScope(Dispatchers.IO).launch(JgpErrorHandler(this@InstallerActivity)) {
                // Holds the latest percentage written by updateProgress, shared between the
                // callback and the UI thread.
                val progress = Ref.FloatRef()
                try {
                    // The canonical path check rejects ids such as "../other" that would resolve
                    // outside the games folder.
                    if (!isInsideFolder(File(filesDir, "games"), gameFolder)) throw JGP.InvalidJGPException()
                    if (!gameFolder.exists()) gameFolder.mkdirs()

                    runOnUiThread(InstallerRunnable(this@InstallerActivity, 0))
                    jgpArchive?.extract(gamePath, ProgressCallback(this@InstallerActivity, progress))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Notify exception to UI
                    runOnUiThread(InstallerRunnable(this@InstallerActivity, 1))
                    // Rethrowing ends the coroutine here, so a failed extraction never reaches the
                    // library registration below; the error handler names the error.
                    throw ex
                }

                // Reached only after extraction succeeds; the !! throws if the manifest was never
                // loaded.
                val jgpManifest = manifest!!
                val icon = gamePath + "/" + jgpManifest.icon

                val game = Game(
                    jgpManifest.name,
                    jgpManifest.id,
                    gamePath,
                    jgpManifest.executable,
                    icon,
                    jgpManifest.version,
                    jgpManifest.type,
                    false
                )

                val gameMap = GlobalStore.getGameMap()
                // Keyed by id, so reinstalling the same id replaces the earlier entry, which is
                // the update case.
                gameMap.map[game.id] = game
                gameMap.save()

                runOnUiThread {
                    // message - success
                    messageTextView.text =
                        resources.getString(R.string.installSuccessful, game.title)
                    // cancel button
                    cancelButton.text = resources.getString(R.string.back)
                    cancelButton.visibility = View.VISIBLE
                }
            }
        }
        cancelButton.setOnClickListener { finish() }

        if (intent.data != null) {
            val jgpUri = intent.data

            CoroutineScope(Dispatchers.IO).launch(JgpErrorHandler(this@InstallerActivity)) {
                jgpArchive = ZipInstaller()
                val jgpPath = FileUtils2.getPath(this@InstallerActivity, jgpUri)

                // Open the package and read its manifest.json
                manifest = jgpArchive?.let { archive ->
                    if (jgpPath == null) throw Exception()
                    val zipFile = try {
                        // Stored on the archive so that the header lookups, the icon read and the
                        // later extraction all use this handle.
                        ZipFile(jgpPath).also { archive.zipFile = it }
                    } catch (e: Exception) {
                        throw JGP.InvalidJGPException()
                    }
                    if (!zipFile.isValidZipFile) throw JGP.InvalidJGPException()

                    val parsedManifest = try {
                        val header = archive.zipFile?.getFileHeader("manifest.json")
                        val manifestJson = archive.zipFile?.getInputStream(header)?.bufferedReader()?.use { it.readText() }
                        // With the nullable serializer, a manifest.json holding JSON null gives
                        // null, which the check below turns into ManifestException.
                        Json.decodeFromString(Manifest.serializer().nullable, manifestJson ?: "")
                            .also { archive.manifest = it }
                    } catch (e: Exception) {
                        // Any failure to find, read or parse the manifest is logged and rethrown
                        // as ManifestException.
                        Log.d("JPG", Log.getStackTraceString(e))
                        throw JGP.ManifestException()
                    }
                    parsedManifest ?: throw JGP.ManifestException()
                }

                // Decode the icon named in the manifest, if the package contains it
                val jgpIcon = jgpArchive?.let { archive ->
                    archive.zipFile?.let { zipFile ->
                        zipFile.getFileHeader(archive.manifest?.icon)?.let { header ->
                            archive.zipFile?.getInputStream(header)?.use { BitmapFactory.decodeStream(it) }
                        }
                    }
                }
                val jgpId = manifest?.id
                // Decides both the duplicate message and the Update label on the install button.
                val gameInLib = GlobalStore.getGameMap().map.containsKey(jgpId)

                runOnUiThread {
                    // jgpIcon is null when the package lacks the named icon or it cannot be
                    // decoded.
                    iconView.load(jgpIcon) {
                        scale(Scale.FILL)
                        crossfade(false)
                        transformations(RoundedCornersTransformation(SdpConverter.sdpToPixels(6).toFloat()))
                    }

                    titleTextView.text = manifest?.name
                    versionTextView.text = manifest?.version
                    // A 500-character description shows its first 320 characters; shorter ones
                    // show in full.
                    descriptionTextView.text = manifest?.description?.let { it.substring(0, it.length.coerceAtMost(320)) }
                    messageTextView.text = if (gameInLib) {
                        resources.getString(R.string.duplicateGame, manifest?.name)
                    } else {
                        resources.getString(R.string.gameFound, manifest?.name)
                    }
                    installButton.text = if (gameInLib) {
                        resources.getString(R.string.update)
                    } else {
                        resources.getString(R.string.install)
                    }
                    installButton.visibility = View.VISIBLE
                    cancelButton.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Adding the separator keeps a sibling such as "games2" from matching "games". A target equal
     * to base also fails, so an empty id, which resolves to the games folder itself, is rejected.
     */
    private fun isInsideFolder(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * The empty body means system back does nothing; only the cancel button closes the activity.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back navigation is ignored while the installer is open
    }
}

/**
 * The extractor's progress callback, handed on by ProgressCallback.
 */
internal fun updateProgress(activity: InstallerActivity, progress: Ref.FloatRef, current: Long, total: Long): Any? {
    activity.runOnUiThread {
        // Example: current 512 of total 2048 gives 25.0, shown as "25.00".
        progress.element = (current.toFloat() / total) * 100
        activity.messageTextView.text =
            activity.resources.getString(R.string.installing, String.format("%.2f", progress.element))
    }
    // The callback's result is always Unit.
    return Unit
}
