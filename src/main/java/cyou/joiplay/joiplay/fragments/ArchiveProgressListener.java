/*
 * Receives JoiDec archive progress callbacks and moves each one onto the UI. On every onProgress
 * it builds a ProgressUpdateAction from the indicator, status text, item list and results list
 * captured at construction. It then posts that action through the fragment's postToUi.
 */
package cyou.joiplay.joiplay.fragments;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import cyou.joiplay.joiplay.joidec.JoiDec;

import java.util.ArrayList;
import java.util.List;

public final class ArchiveProgressListener implements JoiDec.ProgressListener {
    public final LauncherFragment fragment;
    public final LinearProgressIndicator indicator;
    public final List items;
    public final MaterialTextView statusText;
    public final ArrayList results;

    public ArchiveProgressListener(LauncherFragment fragment, LinearProgressIndicator indicator, List items, MaterialTextView statusText, ArrayList results) {
        this.fragment = fragment;
        this.indicator = indicator;
        this.items = items;
        this.statusText = statusText;
        this.results = results;
    }

    @Override
    public final void onProgress(int progress) {
        List currentItems = this.items;
        ArrayList currentResults = this.results;
        LinearProgressIndicator currentIndicator = this.indicator;
        MaterialTextView currentStatusText = this.statusText;
        // The progress value is passed on unchanged; nothing here scales or range-checks it.
        ProgressUpdateAction update = new ProgressUpdateAction(currentIndicator, progress, currentItems, currentStatusText, currentResults);
        fragment.postToUi(update);
    }
}
