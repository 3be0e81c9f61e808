/*
 * Stand-in for the AT Internet analytics SDK, written for this project. It sends nothing over the
 * network: the tracker keeps the properties and events it is given in memory and logs each hit
 * (android.util.Log, tag "ATInternet"). Only the classes and members the app calls are here.
 */
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hits kept back by the tracker until dispatch() sends them.
 */
public final class Offline {

    private final Tracker tracker;
    private final List<Map<String, Object>> stored = new ArrayList<>();

    Offline(Tracker tracker) {
        this.tracker = tracker;
    }

    synchronized void store(Map<String, Object> hit) {
        stored.add(hit);
    }

    public synchronized int count() {
        return stored.size();
    }

    /**
     * Sends the stored hits, oldest first, and empties the store.
     */
    public void dispatch() {
        List<Map<String, Object>> hits;
        synchronized (this) {
            hits = new ArrayList<>(stored);
            stored.clear();
        }
        for (Map<String, Object> hit : hits) {
            tracker.send(hit);
        }
    }
}
