// Stand-in for the helper library's com.anygames.trans.mylibrary.FloatManager (a floating icon);
// it keeps the activity and the listener, and shows nothing.
package com.anygames.trans.mylibrary;

import android.app.Activity;

public final class FloatManager {
    private static final FloatManager INSTANCE = new FloatManager();
    private Activity activity;
    private OnFloatClickListener listener;

    public interface OnFloatClickListener {
        void onClick();
    }

    public static FloatManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void showFloat(FloatIconType type, OnFloatClickListener listener) {
        this.listener = listener;
    }
}
