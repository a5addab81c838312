/*
 * Keeps keys in recency order with a per-key touch count: add and touch move a key to the end, and
 * pollFirst takes from the front. Methods lock keyList then countMap, in that order, while remove
 * locks only countMap.
 */
package com.app.lib.core.net.image;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyQueue {

    private ArrayList keyList = null;
    private HashMap countMap = null;

    public KeyQueue() {
        keyList = new ArrayList();
        countMap = new HashMap();
        synchronized (keyList) {
            synchronized (countMap) {
                keyList.clear();
                countMap.clear();
            }
        }
    }

    public void clear() {
        synchronized (keyList) {
            synchronized (countMap) {
                keyList.clear();
                countMap.clear();
            }
        }
    }


    /**
     * Re-adding moves the key to the end and resets its count to 0.
     */
    public void add(String key) {
        synchronized (keyList) {
            synchronized (countMap) {
                if (keyList.contains(key)) {
                    keyList.remove(key);
                }
                keyList.add(key);
                countMap.put(key, 0);
            }
        }
    }

    /**
     * Removes the key from the list only; its count stays in countMap.
     */
    public String pollFirst() {
        String key = null;
        synchronized (keyList) {
            synchronized (countMap) {
                if (!keyList.isEmpty()) {
                    key = (String) keyList.remove(0);
                }
            }
        }
        return key;
    }


    /**
     * After add sets the count to 0, touches raise it to 21; the 22nd touch sees 21 > 20 and drops
     * the key from both structures. A key without a count is appended uncounted.
     */
    public void touch(String key) {
        synchronized (keyList) {
            synchronized (countMap) {
                if (countMap.containsKey(key)) {
                    int count = ((Integer) countMap.get(key)).intValue();
                    if (count > 20) {
                        keyList.remove(key);
                        countMap.remove(key);
                        return;
                    }
                    count++;
                    countMap.put(key, count);
                }

                if (keyList.contains(key)) {
                    keyList.remove(key);
                }
                keyList.add(key);
            }
        }
    }

    public void remove(String key) {
        synchronized (countMap) {
            countMap.remove(key);
        }
    }



}
