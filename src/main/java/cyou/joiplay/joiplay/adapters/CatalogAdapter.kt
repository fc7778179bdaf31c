/*
 * Binds a RecyclerView to catalog data in one of two fixed modes: screenshot paths or game
 * entries. The mode given at construction decides both the layout inflated in onCreateViewHolder
 * and the casts applied to holders and items in onBindViewHolder, so the two methods must agree on
 * it. For each bound row the adapter builds an image address from the holder's catalogUrl and
 * queues an asynchronous Coil request. Game rows also get their title, developer and a
 * CatalogClickListener that opens the details screen.
 */
package cyou.joiplay.joiplay.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.GameEntry

class CatalogAdapter(
    val items: List<Any>,
    val mode: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        // Items are screenshot paths (String)
        const val MODE_SCREENS = 0
        // Items are catalog games (GameEntry)
        const val MODE_ITEMS = 1
    }

    override fun getItemCount(): Int = items.size

    /**
     * getItemViewType is not overridden, so viewType is ignored and every row in one adapter gets
     * the same layout, chosen by mode alone.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        when (mode) {
            MODE_SCREENS -> {
                val itemView = layoutInflater.inflate(R.layout.item_catalog_link, parent, false)
                return CatalogLinkViewHolder(itemView)
            }

            MODE_ITEMS -> {
                val itemView = layoutInflater.inflate(R.layout.item_catalog, parent, false)
                return CatalogItemViewHolder(itemView)
            }

            else -> {
                // Any mode value other than the two constants falls back to the game-entry layout,
                // matching the fallback branch in onBindViewHolder.
                val itemView = layoutInflater.inflate(R.layout.item_catalog, parent, false)
                return CatalogItemViewHolder(itemView)
            }
        }


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            MODE_SCREENS -> {
                // This cast holds because onCreateViewHolder created a CatalogLinkViewHolder under
                // the same mode.
                val holder = holder as CatalogLinkViewHolder
                val item = items[position] as String
                val context = holder.itemView.context

                val imageView = holder.itemView.findViewById<AppCompatImageView>(R.id.screenImageView)

                // findViewById returns null when the inflated layout has no view with this id; the
                // row is then left without an image instead of failing.
                if (imageView != null) {
                    // The item is treated as a path relative to the holder's catalogUrl, so
                    // catalogUrl "base" and item "s/1.png" give "base/s/1.png".
                    val fullUrl = "${holder.catalogUrl}/$item"
                    val imageLoader = imageView.context.imageLoader
                    val request = ImageRequest.Builder(imageView.context)
                        .data(fullUrl)
                        .target(imageView).build()

                    // enqueue returns at once; Coil loads the image in the background and sets it
                    // on imageView when it arrives.
                    imageLoader.enqueue(request)
                }
            }

            MODE_ITEMS -> {
                val holder = holder as CatalogItemViewHolder
                val item = items[position] as GameEntry
                val context = holder.itemView.context
                val imageView = holder.itemView.findViewById<AppCompatImageView>(R.id.imageView)
                val titleView = holder.itemView.findViewById<TextView>(R.id.textTitle)
                val developerView = holder.itemView.findViewById<TextView>(R.id.textDeveloper)

                if (imageView != null) {
                    val fullUrl = "${holder.catalogUrl}/${item.cover}"
                    val imageLoader = imageView.context.imageLoader
                    val request = ImageRequest.Builder(imageView.context)
                        .data(fullUrl)
                        .target(imageView).build()

                    imageLoader.enqueue(request)
                }

                if (titleView != null) {
                    titleView.text = item.title
                }

                if (developerView != null) {
                    developerView.text = item.developer
                }
                Log.d("Catalog", "Item: ${item.title}")
                // A new listener is set on every bind, replacing the one left from the previous
                // item when the row is recycled, so a click always refers to the item now shown.
                // The listener later casts this context to CatalogActivity.
                holder.itemView.setOnClickListener(
                    CatalogClickListener(
                        context,
                        item,
                        CatalogClickListener.ACTION_NAVIGATE_DETAILS
                    )
                )
            }

            else -> {
                // Repeats the MODE_ITEMS branch so that unknown modes still show game rows.
                val holder = holder as CatalogItemViewHolder
                val item = items[position] as GameEntry
                val context = holder.itemView.context
                val imageView = holder.itemView.findViewById<AppCompatImageView>(R.id.imageView)
                val titleView = holder.itemView.findViewById<TextView>(R.id.textTitle)
                val developerView = holder.itemView.findViewById<TextView>(R.id.textDeveloper)

                if (imageView != null) {
                    val fullUrl = "${holder.catalogUrl}/${item.cover}"
                    val imageLoader = imageView.context.imageLoader
                    val request = ImageRequest.Builder(imageView.context)
                        .data(fullUrl)
                        .target(imageView).build()

                    imageLoader.enqueue(request)
                }

                if (titleView != null) {
                    titleView.text = item.title
                }

                if (developerView != null) {
                    developerView.text = item.developer
                }
                Log.d("Catalog", "Item: ${item.title}")
                holder.itemView.setOnClickListener(
                    CatalogClickListener(
                        context,
                        item,
                        CatalogClickListener.ACTION_NAVIGATE_DETAILS
                    )
                )
            }
        }

    }
}
