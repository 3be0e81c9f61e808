/*
 * Stand-in for the AT Internet analytics SDK, written for this project. It sends nothing over the
 * network: the tracker keeps the properties and events it is given in memory and logs each hit
 * (android.util.Log, tag "ATInternet"). Only the classes and members the app calls are here.
 */
package com.atinternet.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects configuration, properties and events; dispatch() turns the pending events and the
 * current properties into one hit. Every setter takes an optional callback, run once the value is
 * set.
 */
public final class Tracker {

    static final String TAG = "ATInternet";

    /**
     * How hits are kept. required: every hit goes to the offline store, and Offline().dispatch()
     * sends the stored hits (the app calls it once the network is back).
     */
    public enum OfflineMode {
        required
    }

    private final Map<String, Object> config = new LinkedHashMap<>();
    private final Map<String, String> props = new LinkedHashMap<>();
    private final Set<String> persistentProps = new HashSet<>();
    private final List<Map<String, Object>> sentHits = new ArrayList<>();
    private OfflineMode offlineMode;

    private final Events events = new Events();
    private final IdentifiedVisitor identifiedVisitor = new IdentifiedVisitor();
    private final Offline offline = new Offline(this);

    public void setLog(String log, Runnable callback) {
        setConfig("log", log, callback);
    }

    public void setSecuredLog(String securedLog, Runnable callback) {
        setConfig("securedLog", securedLog, callback);
    }

    public void setSiteId(int siteId, Runnable callback) {
        setConfig("siteId", siteId, callback);
    }

    public void setOfflineMode(OfflineMode mode, Runnable callback) {
        synchronized (this) {
            offlineMode = mode;
        }
        setConfig("offlineMode", mode, callback);
    }

    public void setSendHitWhenOptOutEnabled(boolean enabled, Runnable callback) {
        setConfig("sendHitWhenOptOut", enabled, callback);
    }

    private void setConfig(String key, Object value, Runnable callback) {
        synchronized (this) {
            config.put(key, value);
        }
        Log.d(TAG, "config " + key + " = " + value);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * A persistent property stays on every later hit; any other goes with the next hit only.
     */
    public synchronized void setProp(String key, String value, boolean persistent) {
        props.put(key, value);
        if (persistent) {
            persistentProps.add(key);
        } else {
            persistentProps.remove(key);
        }
        Log.d(TAG, "prop " + key + " = " + value + (persistent ? " (persistent)" : ""));
    }

    public synchronized void setProps(Map<?, ?> values, boolean persistent) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            setProp(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()), persistent);
        }
    }

    public synchronized void delProp(String key) {
        props.remove(key);
        persistentProps.remove(key);
    }

    public Events Events() {
        return events;
    }

    public IdentifiedVisitor IdentifiedVisitor() {
        return identifiedVisitor;
    }

    public Offline Offline() {
        return offline;
    }

    /**
     * Builds one hit from the pending events, the properties and the identified visitor, logs it
     * and keeps it (sent, or in the offline store in required mode). Without pending events
     * nothing happens. Non-persistent properties are cleared afterwards.
     */
    public synchronized void dispatch() {
        List<Map<String, Object>> pending = events.takeAll();
        if (pending.isEmpty()) {
            return;
        }
        Map<String, Object> hit = new LinkedHashMap<>();
        hit.put("siteId", config.get("siteId"));
        hit.put("visitor", identifiedVisitor.get());
        hit.put("props", new LinkedHashMap<>(props));
        hit.put("events", pending);
        props.keySet().retainAll(persistentProps);
        if (offlineMode == OfflineMode.required) {
            Log.i(TAG, "hit stored offline: " + hit);
            offline.store(hit);
        } else {
            send(hit);
        }
    }

    synchronized void send(Map<String, Object> hit) {
        Log.i(TAG, "hit: " + hit);
        sentHits.add(hit);
    }

    /** Every hit sent so far, oldest first. */
    public synchronized List<Map<String, Object>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }
}
