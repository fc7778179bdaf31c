package cyou.joiplay.joiplay.fragments

import android.content.Intent
import android.net.Uri
import android.view.View

/** A link text on the catalog game page opens in the browser, as the page's link buttons do. */
internal object CatalogGameFragmentClicks {
    fun onTextClick(link: String, fragment: CatalogGameFragment, view: View) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}
