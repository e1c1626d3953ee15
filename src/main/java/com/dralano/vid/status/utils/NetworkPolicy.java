/*
 * Bit flags for cache and network behaviour that the helpers test in an int mask; e.g. mask 5
 * (NO_CACHE|OFFLINE) is offline-only, skips disk-cache reads and still allows writes.
 */
package com.dralano.vid.status.utils;

public enum NetworkPolicy {
    NO_CACHE(1), NO_STORE(2), OFFLINE(4);

    final int value;

    NetworkPolicy(int value) {
        this.value = value;
    }

    public static boolean isOfflineOnly(int networkPolicy) {
        return (networkPolicy & OFFLINE.value) != 0;
    }

    public static boolean shouldReadFromDiskCache(int networkPolicy) {
        return (networkPolicy & NO_CACHE.value) == 0;
    }

    public static boolean shouldWriteToDiskCache(int networkPolicy) {
        return (networkPolicy & NO_STORE.value) == 0;
    }
}
