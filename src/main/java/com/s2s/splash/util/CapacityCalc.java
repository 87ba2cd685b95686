/*
 * Grows a capacity by a quarter, at least 5: 0→5, 40→50.
 */
package com.s2s.splash.util;

public final class CapacityCalc
{
    public static int expandCapacity(int oldCapacity)
    {
        return oldCapacity + Math.max(5, oldCapacity >> 2);
    }
}
