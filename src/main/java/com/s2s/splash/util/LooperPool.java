/*
 * Keeps a small pool of looper threads for posted tasks. execute() takes an idle thread or starts
 * a new one and enqueues the task; when the task ends, the thread calls release(), which makes it
 * idle again or, once five are idle, quits it.
 */
package com.s2s.splash.util;

public class LooperPool
{
    static final String TAG = LooperPool.class.getSimpleName();

    /**
     * pool is a stack of idle threads with size entries; slots records every live thread at its
     * poolIndex, with count occupied cells.
     */
    static LooperThread[] pool;
    static int size;

    static LooperThread[] slots;
    static int count;
    static Object lock;

    static
    {
        pool = new LooperThread[LooperPool.MAX_POOL_SIZE];
        slots = new LooperThread[CapacityCalc.expandCapacity(0)];
        lock = new Object();
    }

    private static LooperThread acquire()
    {
        LooperThread looper = null;
        synchronized (lock)
        {
            if (size == 0)
            {
                looper = null;
            } else
            {
                size--;
                looper = pool[size];
                pool[size] = null;
            }

            if (looper != null)
            {
                return looper;
            }
        }

        // The thread is started outside the lock because obtain() blocks until the new looper is
        // running.
        looper = LooperThread.obtain();
        if (looper == null) return null;
        synchronized (lock)
        {
            int index = -1;
            int length = slots.length;
            // When full the array grows, for example from 5 to 10 cells, and the thread takes the
            // first new cell, index 5; otherwise count below length leaves a free cell for the
            // scan to find.
            if (count == length)
            {
                LooperThread[] expanded = new LooperThread[CapacityCalc.expandCapacity(length)];
                System.arraycopy(slots, 0, expanded, 0, length);
                index = length;
                slots = expanded;
            } else
            {
                for (int i = 0; i < length; i++)
                {
                    if (slots[i] == null)
                    {
                        index = i;
                        break;
                    }
                }
            }
            slots[index] = looper;
            count++;
            looper.poolIndex = index;
        }

        return looper;
    }

    final static int MAX_POOL_SIZE = 5;

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void release(LooperThread looper)
    {
        if (!looper.recycled)
        {
            synchronized (lock)
            {
                if (!looper.recycled)
                {
                    // With five already idle the thread is dropped: its slot is freed, its looper
                    // is told to quit, and recycled makes later releases skip it.
                    if (size >= MAX_POOL_SIZE)
                    {
                        slots[looper.poolIndex] = null;
                        count--;
                        looper.recycled = true;
                        looper.quit();
                    } else
                    {
                        pool[size] = looper;
                        size++;
                    }
                }
            }
        }
    }

    public static void execute(Runnable runnable)
    {
        LooperThread looper = acquire();
        if (looper != null)
        {
            looper.enqueue(runnable);
        }
    }

}
