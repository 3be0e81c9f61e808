/*
 * Stand-in for the AT Internet analytics SDK, written for this project. It sends nothing over the
 * network: the tracker keeps the properties and events it is given in memory and logs each hit
 * (android.util.Log, tag "ATInternet"). Only the classes and members the app calls are here.
 */
package com.atinternet.tracker;

/**
 * Entry point: one process-wide instance holding one default tracker.
 */
public final class ATInternet {

    private static ATInternet instance;

    private final Tracker defaultTracker = new Tracker();

    private ATInternet() {
    }

    public static synchronized ATInternet getInstance() {
        if (instance == null) {
            instance = new ATInternet();
        }
        return instance;
    }

    public Tracker getDefaultTracker() {
        return defaultTracker;
    }
}
