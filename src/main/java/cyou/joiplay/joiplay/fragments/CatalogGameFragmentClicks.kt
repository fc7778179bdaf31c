package cyou.joiplay.joiplay.fragments

import android.content.Intent
import android.net.Uri
import android.view.View

/** Clicks on the catalog game page (ClickDispatcher kind 0). */
object CatalogGameFragmentClicks {
    /** A tapped text of the game page (a link such as the game's page or download) opens in the browser. */
    fun onTextClick(text: String, fragment: CatalogGameFragment, view: View) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(text)))
    }
}
