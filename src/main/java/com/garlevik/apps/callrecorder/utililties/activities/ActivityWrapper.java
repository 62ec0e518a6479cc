/*
 * Gives screens one lifecycle contract: each Android callback calls its abstract on...Activity
 * hook, and getUtils hands out a Utils built once per screen.
 */
package com.garlevik.apps.callrecorder.utililties.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import com.garlevik.apps.callrecorder.utililties.utils.Utils;

/**
 * Base of the app's screens: hands the lifecycle on to the on...Activity methods and holds the
 * screen's Utils.
 */
public abstract class ActivityWrapper extends Activity {

    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before onCreateActivity, so a subclass may call getUtils from its first hook.
        utils = new Utils(this);
        onCreateActivity(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeActivity();
    }

    @Override
    protected void onPause() {
        // Teardown hooks run before super, the mirror of setup, so subclass cleanup runs while the
        // activity is still in the state it is leaving.
        onPauseActivity();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        onDestroyActivity();
        super.onDestroy();
    }

    protected abstract void onCreateActivity(Bundle savedInstanceState);

    protected abstract void onResumeActivity();

    protected abstract void onPauseActivity();

    protected abstract void onDestroyActivity();

    /**
     * The launcher has no Up button; every other screen goes up to the parent the manifest names.
     */
    protected void setLauncherActivity(boolean launcherActivity) {
        ActionBar actionBar = getActionBar();
        // getActionBar is null when the theme has no action bar; the Up setting is then skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!launcherActivity);
        }
    }

    public Utils getUtils() {
        return utils;
    }
}
