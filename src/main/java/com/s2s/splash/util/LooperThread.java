/*
 * Wraps one Thread running an Android Looper with a Handler on it. obtain() starts the thread and
 * waits until run() has prepared both; enqueue() then posts tasks to that handler, each wrapped so
 * it marks the thread busy, survives exceptions and returns the thread to LooperPool when done.
 */
package com.s2s.splash.util;

import android.os.Handler;
import android.os.Looper;

public final class LooperThread implements Runnable
{

    private Thread thread;

    private Handler handler;

    private LooperThread()
    {
        thread = new Thread(this, "KThread");
    }

    private final class TrackedRunnable implements Runnable
    {
        private final Runnable task;
        private final boolean recycleAfter;

        TrackedRunnable(Runnable task)
        {
            this.task = task;
            this.recycleAfter = true;
        }

        public final void run()
        {
            synchronized (LooperThread.this)
            {
                // BUSY is set before and cleared after the task, with notifyAll for any thread
                // waiting on this object.
                state |= STATE_BUSY;
                LooperThread.this.notifyAll();
            }
            try
            {
                task.run();
            }
            catch (Throwable t)
            {
                // A throwing task is only printed, so the looper keeps running and the thread
                // still goes back to the pool.
                t.printStackTrace();
            }
            finally
            {
                synchronized (LooperThread.this)
                {
                    state &= ~STATE_BUSY;
                    LooperThread.this.notifyAll();
                }
                if (recycleAfter)
                {
                    LooperPool.release(LooperThread.this);
                }
            }
        }
    }

    /**
     * Independent bits combined with |=, so a thread can be alive and busy at once.
     */
    private static final int STATE_ALIVE = 0x01;
    private static final int STATE_BUSY = 0x04;
    private static final int STATE_DEAD = 0x10;

    private volatile int state;
    volatile boolean recycled;
    volatile int poolIndex;

    public static void post(Runnable runnable)
    {
        LooperPool.execute(runnable);
    }

    static LooperThread obtain()
    {
        LooperThread looper = new LooperThread();
        looper.thread.start();
        synchronized (looper)
        {
            // Waits for run() to set ALIVE, which means handler is assigned before any enqueue; an
            // interrupt is ignored and waiting continues.
            while ((looper.state & STATE_ALIVE) != STATE_ALIVE)
            {
                try
                {
                    looper.wait();
                } catch (InterruptedException ignored)
                {
                }
            }
            return looper;
        }
    }

    private volatile boolean quitting;

    final void enqueue(Runnable runnable)
    {
        Runnable tracked = new TrackedRunnable(runnable);
        // Once quitting, new tasks are dropped without running.
        if (!quitting)
        {
            long delay = 0;
            if (delay > 0)
            {
                handler.postDelayed(tracked, delay);
            }
            else
            {
                handler.post(tracked);
            }
        }
    }

    final void quit()
    {
        if (!quitting)
        {
            quitting = true;
            // The quit is itself a message, so tasks posted before it still run before the loop
            // ends.
            handler.post(new Runnable()
            {
                public final void run()
                {
                    Looper.myLooper().quit();
                }
            });
        }
    }

    public final void run()
    {
        Looper.prepare();
        handler = new Handler();
        synchronized (this)
        {
            state |= STATE_ALIVE;
            notifyAll();
        }

        try
        {
            Looper.loop();
        } finally
        {
            // Marks the thread dead however the loop ends, including when an exception escapes
            // loop().
            synchronized (this)
            {
                state |= STATE_DEAD;
                notifyAll();
            }
        }
    }

}
