/*
 * Stand-in for the AT Internet analytics SDK, written for this project. It sends nothing over the
 * network: the tracker keeps the properties and events it is given in memory and logs each hit
 * (android.util.Log, tag "ATInternet"). Only the classes and members the app calls are here.
 */
package com.atinternet.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Events waiting for the tracker's next dispatch().
 */
public final class Events {

    private final List<Map<String, Object>> pending = new ArrayList<>();

    /**
     * Queues one event: its name (such as "click.action" or "page.display") and a copy of its data.
     */
    public synchronized void add(String name, Map<?, ?> data) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("name", name);
        Map<String, Object> copy = new LinkedHashMap<>();
        if (data != null) {
            for (Map.Entry<?, ?> entry : data.entrySet()) {
                copy.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        event.put("data", copy);
        pending.add(event);
        Log.d(Tracker.TAG, "event " + event);
    }

    synchronized List<Map<String, Object>> takeAll() {
        List<Map<String, Object>> all = new ArrayList<>(pending);
        pending.clear();
        return all;
    }
}
