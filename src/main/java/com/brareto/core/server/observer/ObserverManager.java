/*
 * Process-wide singleton. notifyObservers calls each observer in turn on the caller's thread, so
 * an observer that throws keeps the later ones from hearing that event.
 */
package com.brareto.core.server.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every EventMessage to the registered observers, in the order they were added.
 */
public class ObserverManager {

    public interface Observer {
        void onEvent(EventMessage message);
    }

    private static ObserverManager sInstance;

    /**
     * A copy-on-write list lets observers be added during a notification; the running loop keeps
     * the list as it was when it started.
     */
    private final List<Observer> mObservers = new CopyOnWriteArrayList<>();

    private ObserverManager() {
    }

    public static synchronized ObserverManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObserverManager();
        }
        return sInstance;
    }

    /**
     * An observer already registered is not added twice.
     */
    public void addObserver(Observer observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void notifyObservers(EventMessage message) {
        for (Observer observer : mObservers) {
            observer.onEvent(message);
        }
    }
}
