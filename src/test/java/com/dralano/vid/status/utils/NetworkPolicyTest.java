/*
 * Checks that NetworkPolicy's bit flags act separately: with no bits set, all three checks give
 * their defaults; OFFLINE|NO_CACHE turns on offline-only and stops disk-cache reads but not
 * writes; NO_STORE stops only writes.
 */
package com.dralano.vid.status.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkPolicyTest {

    @Test
    public void eachFlagTurnsOffOnlyItsOwnRule() {
        int none = 0;
        assertFalse(NetworkPolicy.isOfflineOnly(none));
        assertTrue(NetworkPolicy.shouldReadFromDiskCache(none));
        assertTrue(NetworkPolicy.shouldWriteToDiskCache(none));

        int offlineNoCache = NetworkPolicy.OFFLINE.value | NetworkPolicy.NO_CACHE.value;
        assertTrue(NetworkPolicy.isOfflineOnly(offlineNoCache));
        assertFalse(NetworkPolicy.shouldReadFromDiskCache(offlineNoCache));
        assertTrue(NetworkPolicy.shouldWriteToDiskCache(offlineNoCache));

        int noStore = NetworkPolicy.NO_STORE.value;
        assertFalse(NetworkPolicy.isOfflineOnly(noStore));
        assertTrue(NetworkPolicy.shouldReadFromDiskCache(noStore));
        assertFalse(NetworkPolicy.shouldWriteToDiskCache(noStore));
    }
}
