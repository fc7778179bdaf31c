/*
 * Bare RecyclerView holder for a placeholder row that keeps only the given view.
 */
package cyou.joiplay.joiplay.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View view) {
        super(view);
    }
}
