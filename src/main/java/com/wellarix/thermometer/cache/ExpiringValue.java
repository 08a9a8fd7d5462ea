/*
 * Wraps a list together with a key and a millisecond ttl, and records the time whenever items are
 * set. isValid then checks whether that recorded time plus the ttl is still ahead of the clock.
 */
package com.wellarix.thermometer.cache;

import java.io.Serializable;
import java.util.List;

public class ExpiringValue<T> implements Serializable {
    private static final long serialVersionUID = 3;
    private long timestamp;
    private List<T> items;
    private String key;
    private long ttl;

    /**
     * Storing a new list also re-stamps the time, so replacing the items restarts the ttl window.
     */
    public void setItems(List<T> list) {
        this.items = list;
        this.timestamp = System.currentTimeMillis();
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Example: with a ttl of 3,600,000 set at time 1,000, the value stays valid while now <
     * 3,601,000. Any negative ttl other than -1 is already expired.
     */
    public boolean isValid() {
        long ttl = this.ttl;
        // A ttl of -1 means the value never expires
        if (ttl == -1 || this.timestamp + ttl > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    public ExpiringValue(String key, List<T> list) {
        this(key, list, -1);
    }

    public ExpiringValue(String key, List<T> list, long ttl) {
        this.key = key;
        this.ttl = ttl;
        setItems(list);
    }

    public List<T> getItems() {
        return this.items;
    }
}
