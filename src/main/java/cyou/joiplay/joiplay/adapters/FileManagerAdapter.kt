/*
 * RecyclerView adapter that lists files from the entries map, one row per entry. Attaching to a
 * RecyclerView starts loadRootDirectory on an IO coroutine, and the refresh methods redraw every
 * row from entries. Each bound row shows a thumbnail or an icon, opens the file on click and
 * offers rename or delete on long press.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import coil.clear
import coil.load
import coil.size.Scale
import com.afollestad.materialdialogs.list.listItems
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class FileManagerAdapter(val rootPath: String) : RecyclerView.Adapter<FileViewHolder>() {
    var currentDir: File? = null
    /**
     * LinkedHashMap keeps insertion order, which sets row order; a null value still counts as a
     * row, shown with no name and the file icon.
     */
    var entries: MutableMap<String, File?> = LinkedHashMap()

    fun showFileOptionsDialog(file: File?, context: Context) {
        SafeMaterialDialog(context).show {
            // Directories get only the delete entry, so index 0 means delete for them but rename
            // for files and for a null file.
            this.listItems(items = if (file != null && file.isDirectory) listOf(context.resources.getString(R.string.delete_allow)) else listOf(
                context.resources.getString(R.string.rename_file),
                context.resources.getString(R.string.delete_allow)
            ), selection = FileOptionListener(context, 0, file, this@FileManagerAdapter))
        }
    }

    /**
     * AdapterRunnable kinds 0 and 1: redraw the rows from entries (after a change, after a load).
     */
    fun refreshAdapter() = notifyDataSetChanged()

    fun refreshAdapterAfterLoad() = notifyDataSetChanged()

    override fun getItemCount(): Int = entries.count()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        CoroutineScope(Dispatchers.IO).launch { loadRootDirectory(this@FileManagerAdapter) }
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        // Maps the position to the key at that index in insertion order; the key list is rebuilt
        // on every bind, so its cost grows with the entry count.
        val file = entries[entries.keys.toList()[position]]
        val context = holder.itemView.context

        val filename: MaterialTextView = holder.itemView.findViewById(R.id.file_filename)
        val imageView: AppCompatImageView = holder.itemView.findViewById(R.id.file_image)

        filename.text = file?.name

        val imageExtensions = listOf("png", "jpg", "jpeg", "ico", "webp", "gif", "bmp")

        // Cancels any load still pending on this recycled view, so an earlier row's thumbnail
        // cannot land in this row.
        imageView.clear()

        if (file?.extension in imageExtensions) {
            // DST keeps the thumbnail's own colours, while SRC_IN below applies the tint to the
            // folder and file icons.
            imageView.imageTintMode = PorterDuff.Mode.DST
            imageView.load(file) {
                scale(Scale.FILL)
                crossfade(false)
                error(R.drawable.ic_file)
            }
        } else {
            imageView.imageTintMode = PorterDuff.Mode.SRC_IN
            if (file?.isDirectory == true) {
                imageView.setImageResource(R.drawable.ic_folder)
            } else {
                imageView.setImageResource(R.drawable.ic_file)
            }
        }

        holder.itemView.setOnClickListener(ItemClickListener(file, 0, this, context))

        holder.itemView.setOnLongClickListener(FileLongClickListener(this, context, file))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.file_item, parent, false)
        return FileViewHolder(view!!)
    }
}
