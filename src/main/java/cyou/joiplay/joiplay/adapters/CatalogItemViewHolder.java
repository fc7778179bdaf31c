/*
 * RecyclerView holder for a catalog item row that resolves a catalog address through Servers once,
 * when the holder is constructed.
 */
package cyou.joiplay.joiplay.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cyou.joiplay.joiplay.api.Servers;

public final class CatalogItemViewHolder extends RecyclerView.ViewHolder {
    public final String catalogUrl = Servers.INSTANCE.url("https://games.example/catalog");

    public CatalogItemViewHolder(View view) {
        super(view);
    }
}
