/*
 * Plain holder of mutable title and subtitle text views, both null until assigned.
 */
package cyou.joiplay.joiplay.adapters;

import com.google.android.material.textview.MaterialTextView;

public final class TextViewHolder {
    public MaterialTextView titleView;
    public MaterialTextView subtitleView;
}
