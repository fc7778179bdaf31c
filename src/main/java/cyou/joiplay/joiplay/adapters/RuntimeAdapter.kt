/*
 * Lists detected runtimes, filling each row with an icon, a name, the version, the supported types
 * and a compatibility message. Each lookup against the package manager is tried first. On any
 * exception, such as the package not being installed, the row falls back to data from the
 * RuntimeInfo itself or to a remote image. The RuntimeDetector passed in is handed to every view
 * holder, and binding reads the package manager and the compatibility message through it.
 */
package cyou.joiplay.joiplay.adapters

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.api.Servers
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import cyou.joiplay.joiplay.utilities.RuntimeInfo

class RuntimeAdapter(
    runtimeList: ArrayList<RuntimeInfo>,
    val runtimeManager: RuntimeDetector
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val runtimes = runtimeList

    override fun getItemCount(): Int = runtimes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_runtime, parent, false)
        return RuntimeViewHolder(view, runtimeManager)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only creates RuntimeViewHolder instances.
        holder as RuntimeViewHolder
        val runtime = runtimes[position]
        val packageName = runtime.packageName

        val imageView = holder.itemView.findViewById<AppCompatImageView>(R.id.runtime_image)
        val nameView = holder.itemView.findViewById<TextView>(R.id.runtime_name)
        val versionView = holder.itemView.findViewById<TextView>(R.id.runtime_version)
        val typesView = holder.itemView.findViewById<TextView>(R.id.runtime_types)
        val messageView = holder.itemView.findViewById<TextView>(R.id.runtime_message)

        // Load icon using the runtime manager from view holder
        val manager = holder.runtimeManager
        var icon: Drawable? = null
        try {
            // PackageManager throws NameNotFoundException for a package that is not installed. The
            // exception is swallowed, so icon stays null and the remote image is used instead.
            icon = manager.packageManager.getApplicationIcon(packageName)
        } catch (e: Exception) {
            // ignore
        }

        if (icon != null) {
            imageView.load(icon)
        } else {
            // The image file name is the package name plus ".png".
            val fallbackUrl = Servers.url("https://app.example/assets/img/runtimes/$packageName.png")
            imageView.load(fallbackUrl)
        }

        // Prefer the installed app's label, falling back to the runtime's own name
        var appName = try {
            val pm = manager.packageManager
            val info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            pm.getApplicationLabel(info).toString()
        } catch (e: Exception) {
            // Reached when the label lookup throws. A blank runtime label falls back to the
            // package name.
            if (!runtime.label.isBlank()) runtime.label else packageName
        }

        nameView.text = appName
        versionView.text = runtime.versionName
        // Each supported type is turned into its display name and joined with ", ", so two types
        // show as "A, B".
        typesView.text = runtime.supportedTypes.map { RuntimeDetector.getRuntimeDisplayName(it) }.joinToString(", ")
        messageView.setText(manager.getCompatibilityMessage(runtime))

        holder.itemView.setOnClickListener(
            GameActionClickListener(this, 2, runtime)
        )
    }
}
