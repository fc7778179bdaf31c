/*
 * Shows a fixed list of catalog reviews in a RecyclerView, one row per review, with its rating as
 * a number followed by a star and its text.
 */
package cyou.joiplay.joiplay.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.CatalogAPI

class ReviewAdapter(val reviewList: List<CatalogAPI.Review>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return reviewList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val castHolder = holder as ReviewViewHolder
        val item = reviewList[position]
        Log.d("ReviewAdapter", item.toString())
        castHolder.itemView.findViewById<TextView>(R.id.reviewItemStar)?.text =
            item.rating.toInt().toString() + "\u2605"
        castHolder.itemView.findViewById<TextView>(R.id.reviewItemText)?.text = item.review
    }

    /**
     * Rows are inflated without attaching to parent, because RecyclerView adds them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.catalog_review_item, parent, false)

        return ReviewViewHolder(view = v)
    }
}
