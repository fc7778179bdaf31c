/*
 * Edits the plugin list in a game folder's plugins.js. onCreate takes the folder from the intent
 * and parses the file on an IO coroutine. When that coroutine completes, the parsed list is bound
 * to the RecyclerView on the UI thread. Save writes the adapter's list back through savePluginList
 * and savePlugins, and it uses the usesJsFolder flag set while loading to pick the same file. Back
 * presses are ignored, so the two buttons and the error dialog are the only ways out.
 */
package cyou.joiplay.joiplay.activities

import app.config.GlobalStore
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.PluginAdapter
import cyou.joiplay.joiplay.models.MVPlugin
import dialogs.SafeMaterialDialog
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import theme.ThemeOverlays
import java.io.File
import java.util.Locale

class PluginEditorActivity : AppCompatActivity() {

    /**
     * Cancelled in onDestroy, which also cancels any coroutine launched in scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.Main)

    var gameFolder: String? = null
    lateinit var pListView: RecyclerView
    lateinit var saveBtn: MaterialButton
    lateinit var cancelBtn: MaterialButton

    /**
     * Set while loading to true when plugins.js was found under js/ instead of www/js/.
     * savePluginList reads it to write back to the same path.
     */
    var usesJsFolder = false

    override fun onBackPressed() {
        //Do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only the system language is kept, and it is applied before setContentView so the
        // layout's strings resolve in that locale.
        val locale = Locale(Resources.getSystem().configuration.locale.language)
        val config: Configuration = Configuration(resources.configuration)
        Locale.setDefault(locale)
        config.setLocale(locale)
        baseContext.resources.updateConfiguration(
            config,
            baseContext.resources.displayMetrics
        )
        // Applied before super.onCreate and setContentView so the inflated views use the theme.
        ThemeOverlays.applyTheme(this, GlobalStore.getSettings().themeConfig)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plugin_eirdtor)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = getString(R.string.activity_title_plugin_editor)
        pListView = findViewById(R.id.pList)
        saveBtn = findViewById(R.id.saveButton)
        cancelBtn = findViewById(R.id.cancelButton)

        // A missing extra or intent opens a dialog whose OK button finishes with RESULT_CANCELED.
        if (intent != null) {
            if (intent.hasExtra("gameFolder"))
                gameFolder = intent.getStringExtra("gameFolder")
            else
                showMessageDialog(this, R.string.error_unexpected)
        } else {
            showMessageDialog(this, R.string.error_unexpected)
        }

        // Written by the IO coroutine and read in the completion handler. It stays empty when
        // neither plugins.js exists or when parsing throws.
        var plugins: List<MVPlugin> = ArrayList()

        // The handler only prints the stack trace. The completion handler still runs afterwards,
        // so a parse failure shows an empty list.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }) {
            // www/js is tried first, so a folder that has both files uses www/js/plugins.js.
            val infoFile = File(gameFolder + "/www/js/plugins.js")
            val infoFileAlt = File(gameFolder + "/js/plugins.js")
            if (infoFile.exists()) {
                plugins = loadPlugins(this@PluginEditorActivity, infoFile.absolutePath)
                usesJsFolder = false
            } else if (infoFileAlt.exists()) {
                plugins = loadPlugins(this@PluginEditorActivity, infoFileAlt.absolutePath)
                usesJsFolder = true
            }
        }.invokeOnCompletion {
            // invokeOnCompletion may run on the IO thread, so the adapter is set through
            // runOnUiThread.
            runOnUiThread {
                pListView.adapter = PluginAdapter(plugins)
                pListView.layoutManager = LinearLayoutManager(this@PluginEditorActivity)
            }
        }

        saveBtn.setOnClickListener {
            // RESULT_OK is returned whether or not the save succeeded. A failure shows only as a
            // toast.
            savePluginList(this@PluginEditorActivity)
            val intent = Intent()
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        cancelBtn.setOnClickListener {
            val intent = Intent()
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    /**
     * The dialog cannot be cancelled, so OK is the only exit, and it ends the given activity with
     * RESULT_CANCELED.
     */
    fun showMessageDialog(activity: Activity, @StringRes res: Int) {
        val dialog = SafeMaterialDialog(activity)

        dialog.title(R.string.error_dialog_title)
        dialog.message(res = res)
        dialog.cancelable(false)
        dialog.positiveButton(R.string.error_dialog_ok) {
            dialog.dismiss()
            val intent = Intent()
            activity.setResult(Activity.RESULT_CANCELED, intent)
            activity.finish()
        }
        dialog.show()
    }

    companion object {
        @Throws(Exception::class)
        fun loadPlugins(activity: PluginEditorActivity, path: String): ArrayList<MVPlugin> {
            val file = File(path)
            val arrayList = ArrayList<MVPlugin>()

            if (file.exists()) {
                var contents = ""
                for (line in file.readLines()) {
                    // Only lines with "//" at the very start are dropped, so indented comments
                    // stay in the text.
                    if (!line.startsWith("//")) {
                        contents += line
                    }
                }

                // Keep only the JSON array assigned in plugins.js
                val startIndex = contents.indexOf("[")
                // Adding 1 keeps the closing bracket inside the substring.
                val endIndex = contents.lastIndexOf("]") + 1
                val pluginsJson = contents.substring(startIndex, endIndex)

                val jsonArray = JSONArray(pluginsJson)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val name = jsonObject.getString("name")
                    val status = jsonObject.getBoolean("status")
                    val description = jsonObject.getString("description")
                    val parameters = jsonObject.getJSONObject("parameters")
                    arrayList.add(
                        MVPlugin(
                            name,
                            status,
                            description,
                            parameters
                        )
                    )
                }
            }
            return arrayList
        }

        @Throws(Exception::class)
        fun savePlugins(
            activity: PluginEditorActivity,
            path: String,
            plugins: List<MVPlugin>
        ) {
            val file = File(path)

            if (file.exists()) {
                file.readText()
            } else {
                throw Exception("plugins.js does not exist.")
            }

            val json = JSONArray()
            for (plugin in plugins) {
                val jsonObject = JSONObject()
                jsonObject.put("name", plugin.name)
                jsonObject.put("status", plugin.status)
                jsonObject.put("description", plugin.description)
                // The parameters object is nested as JSON, not written as a string.
                jsonObject.put("parameters", plugin.parameters)
                json.put(jsonObject)
            }

            val result = StringBuilder()
            result.append("var \$plugins = \r\n")
            result.append(json.toString(4))
            result.append(";")

            file.writeText(result.toString())
        }
    }
}
