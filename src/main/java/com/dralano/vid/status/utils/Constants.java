/*
 * Holds page sizes: 20 in general, 10 for popular items.
 */
package com.dralano.vid.status.utils;

public interface Constants {
    int PAGE_SIZE = 20;
    int PAGE_SIZE_POPULAR = 10;
}
