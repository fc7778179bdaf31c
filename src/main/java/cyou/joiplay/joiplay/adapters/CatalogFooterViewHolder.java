/*
 * RecyclerView holder for a catalog footer row that resolves a catalog address through Servers
 * once per holder, when it is constructed.
 */
package cyou.joiplay.joiplay.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cyou.joiplay.joiplay.api.Servers;

public final class CatalogFooterViewHolder extends RecyclerView.ViewHolder {
    public final String catalogUrl = Servers.INSTANCE.url("https://games.example/catalog");

    public CatalogFooterViewHolder(View view) {
        super(view);
    }
}
