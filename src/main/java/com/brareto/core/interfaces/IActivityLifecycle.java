/*
 * Each method matches the Activity callback of its name and gets that activity. onActivityResult
 * gets the request code, result code and Intent instead, so implementations pick out their own
 * requests by code.
 */
package com.brareto.core.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle of the game's Activity, forwarded to the SDK.
 */
public interface IActivityLifecycle {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
