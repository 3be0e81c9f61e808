/*
 * Stand-in for the AT Internet analytics SDK, written for this project. It sends nothing over the
 * network: the tracker keeps the properties and events it is given in memory and logs each hit
 * (android.util.Log, tag "ATInternet"). Only the classes and members the app calls are here.
 */
package com.atinternet.tracker;

import android.util.Log;

/**
 * The signed-in visitor's id, carried by every later hit.
 */
public final class IdentifiedVisitor {

    private String visitorId;

    public synchronized void set(String id) {
        visitorId = id;
        Log.d(Tracker.TAG, "identified visitor " + id);
    }

    public synchronized String get() {
        return visitorId;
    }
}
