package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import app.config.GlobalStore
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.AdapterRunnable
import cyou.joiplay.joiplay.adapters.FileManagerAdapter
import cyou.joiplay.joiplay.adapters.openItem
import dialogs.SafeMaterialDialog
import app.documents.DocumentImporter
import app.documents.pickDocument
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import theme.ThemeOverlays
import java.io.File
import java.util.Locale

/**
 * Lists the folder passed in the "gameFolder" extra and copies documents picked from the toolbar
 * into the folder currently shown.
 */
class FileManagerActivity : AppCompatActivity() {

  companion object {
    const val DEFAULT_INT = 0
  }

  lateinit var toolbar: Toolbar
  lateinit var fileListView: RecyclerView
  var adapter: FileManagerAdapter? = null
  lateinit var joiFile: DocumentImporter

  var gameFolder = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    // Set app locale.
    val language = Resources.getSystem().configuration.locale.language
    val setLocale = Locale(language)
    val conf: Configuration = Configuration(resources.configuration)
    Locale.setDefault(setLocale)
    conf.setLocale(setLocale)
    baseContext.resources.updateConfiguration(conf, baseContext.resources.displayMetrics)
    // Set theme
    ThemeOverlays.applyTheme(this, GlobalStore.getSettings().themeConfig)
    // Initialize document manager.
    joiFile = DocumentImporter(this)
    // Each new instance replaces the shared JoiPlay.documentImporter with its own importer.
    JoiPlay.documentImporter = joiFile
    // Locale, theme and the document manager are set up before this call, so the base class
    // already sees them.
    super.onCreate(savedInstanceState)
    // Set layout
    setContentView(R.layout.activity_filemanager)
    // Get toolbar and file view list.
    toolbar = findViewById(R.id.topAppBar)
    fileListView = findViewById(R.id.fileManagerList)
    // Get the game folder.
    if (intent?.hasExtra("gameFolder") == true) {
      // A missing or non-string value becomes an empty string.
      gameFolder = intent.getStringExtra("gameFolder").orEmpty()
      // Initialize recycler view and its manager.
      val lm = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
      lm.isItemPrefetchEnabled = true
      fileListView.layoutManager = lm
      // Set adapter.
      adapter = FileManagerAdapter(gameFolder)
      // Without the extra, adapter stays null, so the copy refresh and back navigation below do
      // nothing.
      fileListView.adapter = adapter
    }
    // Set toolbar click listener.
    toolbar.setOnMenuItemClickListener {
      when (it.itemId) {
        // User event: open file
        R.id.open_files -> {
          joiFile.pickDocument { pickedFile ->
            val progDialog = SafeMaterialDialog(this@FileManagerActivity)
            progDialog.message(R.string.copying_file)
            progDialog.cancelable(false)
            progDialog.show()

            // Copy the picked document into the current folder off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
              val doc = DocumentFile.fromSingleUri(this@FileManagerActivity, pickedFile)!!

              val baseDir = File("${adapter?.currentDir?.absolutePath}")
              // Only the last path segment of the display name is kept, so "a/b.txt" becomes
              // "b.txt".
              val absFile = File(baseDir, File("${doc.name}").name)

              // Only copy when the target stays directly inside the current folder.
              if (absFile.canonicalFile.parentFile == baseDir.canonicalFile) {
                joiFile.copyDocument(doc, absFile)
              }

              // This runs even when nothing was copied; the dialog is not cancelable, so this is
              // the only place it closes.
              this@FileManagerActivity.runOnUiThread {
                // The listing is read again so the copied file shows.
                this@FileManagerActivity.adapter?.let { openItem(it, it.currentDir, this@FileManagerActivity) }
                progDialog.dismiss()
              }
            }
          }
          // True marks the menu click as handled.
          true
        }
        // The other items (home, import, create folder) are the file manager menu's in
        // PermissionCallback.
        else -> PermissionCallback(this, 1).onMenuItemClick(it)
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Forwarded first so the importer can deliver the picked document to its pickDocument
    // callback.
    joiFile.onActivityResult(requestCode, resultCode, data)
    super.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * super is never called, so back only moves up a folder and does nothing at the root.
   */
  override fun onBackPressed() {
    adapter?.let {
      // Go up one folder unless the root folder is already shown.
      if (!it.currentDir?.absolutePath.contentEquals(it.rootPath)) {
        it.currentDir = it.currentDir?.parentFile
        // A fresh map, so no entries from the folder being left remain.
        it.entries = mutableMapOf()

        val mapDir = mutableMapOf<String, File>()
        val mapFile = mutableMapOf<String, File>()

        it.currentDir?.apply {
          // listFiles returns null when the folder cannot be read; the list then stays empty.
          listFiles()?.forEach {  x ->
            if (x.isDirectory) mapDir[x.name] = x else mapFile[x.name] = x
          }
        }

        // Folders first, then files, each sorted by name.
        for (k in mapDir.keys.toList().sorted()) {
          // mutableMapOf keeps insertion order, so this order is the order shown.
          it.entries[k] = mapDir[k]
        }

        for (k in mapFile.keys.toList().sorted()) {
          it.entries[k] = mapFile[k]
        }

        Handler(Looper.getMainLooper()).post(AdapterRunnable(it, 2))
      }
    }
  }
}
