/*
 * Keeps the most recently created, started or resumed activity through the application's lifecycle
 * callbacks, plus a flag that is true while that activity is resumed. getInstance lazily creates
 * one shared instance. Neither value changes until init has registered it with the Application.
 */
package com.belvalor.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the app's current activity for the SDK. The player counts as in game while one of the
 * app's activities is resumed; AdManager's timer only counts that time.
 */
public final class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityManager instance;
    /**
     * This is null until the first lifecycle callback after init, and null again once the tracked
     * activity is destroyed.
     */
    private Activity currentActivity;
    private boolean isInGame;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean getIsInGame() {
        return isInGame;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        isInGame = true;
    }

    /**
     * A pause reported for any other activity leaves the flag alone, so only the tracked activity
     * can mark the player as out of game.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == currentActivity) {
            isInGame = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Dropping the reference means getCurrentActivity returns null instead of a destroyed
     * activity. A destroyed activity that is no longer current changes nothing.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            isInGame = false;
        }
    }
}
