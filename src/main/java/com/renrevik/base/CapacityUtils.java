/*
 * Grows a capacity by a quarter, adding at least 5: 8 becomes 13 and 40 becomes 50.
 */
package com.renrevik.base;

public final class CapacityUtils {
    public static int growCapacity(int capacity) {
        int increase = Math.max(5,capacity>>2);
        return increase+capacity;
    }
}
