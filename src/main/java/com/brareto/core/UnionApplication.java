/*
 * Keeps the application context in a static field once onCreate runs and subscribes one shared
 * event recorder to ObserverManager, so statistics events reach it from then on. getContext
 * returns null until onCreate has run.
 */
package com.brareto.core;

import android.app.Application;
import android.content.Context;

import com.brareto.core.server.observer.AnalysisEventObserver;
import com.brareto.core.server.observer.ObserverManager;

/**
 * The host application. It keeps the application context for the SDK and registers the recorder
 * that stores every statistics event.
 */
public class UnionApplication extends Application {

    private static final AnalysisEventObserver sEventRecorder = new AnalysisEventObserver();

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        ObserverManager.getInstance().addObserver(sEventRecorder);
    }

    public static Context getContext() {
        return sContext;
    }
}
