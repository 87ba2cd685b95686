/*
 * Wraps a thread named "KThread" that runs its own Looper, so posted runnables execute one after
 * another on that thread. create starts the thread and waits until run has prepared the looper and
 * handler and set flag bit 1. execute and executeAndRelease post a LooperTask, which sets bit 4
 * while its runnable runs and clears it afterwards; the second kind then hands the worker to
 * ObjectPool.release. requestQuit posts QuitLooperTask, and bit 16 is set once Looper.loop
 * returns.
 */
package com.renrevik.base;

import android.os.Handler;
import android.os.Looper;

public final class LooperThread implements Runnable {
    private Thread thread = new Thread(this, "KThread");
    private Handler handler;
    private volatile int flags;
    private volatile boolean quitting;
    volatile boolean retired;
    volatile int slot;
    
    private LooperThread()  {
    }
    
    static LooperThread create() {
        LooperThread worker = new LooperThread();
        worker.thread.start();
        
        synchronized (worker) {
            // The loop re-checks the bit after every wake-up or interrupt, so create never returns
            // a worker whose handler is still null.
            while((worker.flags & 1) != 1) {
                try {
                    worker.wait();
                } catch (InterruptedException ex) {
                    ;
                }
            }
            
            return worker;
        }
    }
    
    private void dispatch(Runnable runnable) {
        // After requestQuit, new runnables are dropped without notice.
        if (!this.quitting) {
            if (0L > 0L) {
                this.handler.postDelayed(runnable, 0L);
            } else {
                this.handler.post(runnable);
            }
        }
    }
    
    public final void release() {
        ObjectPool.release(this);
    }
    public final void execute(Runnable runnable) {
        this.dispatch(new LooperTask(runnable, false));
    }
    
    final void executeAndRelease(Runnable runnable) {
        this.dispatch(new LooperTask(runnable, true));
    }
    
    final void requestQuit() {
        if (!this.quitting) {
            this.quitting = true;
            this.handler.post(new QuitLooperTask(this));
        }
    }
    
    public final void run() {
        Looper.prepare();
        // new Handler() binds to the looper of the current thread, so it must follow
        // Looper.prepare.
        this.handler = new Handler();
        
        synchronized (this) {
            this.flags |= 1;
            this.notifyAll();
        }
        
        try {
            Looper.loop();
        } finally {
            synchronized (this) {
                this.flags |= 16;
                this.notifyAll();
            }
        }
        
    }
    private final class LooperTask implements Runnable {
        private final Runnable task;
        private final boolean recycleAfter;
        
        LooperTask(Runnable task, boolean recycleAfter) {
            this.task = task;
            this.recycleAfter = recycleAfter;
        }
        
        public final void run() {
            synchronized (LooperThread.this) {
                LooperThread.this.flags |= 4;
                LooperThread.this.notifyAll();
            }
            
            try {
                this.task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
            synchronized (LooperThread.this) {
                LooperThread.this.flags = flags&~4;
                LooperThread.this.notifyAll();
            }
            
            if (this.recycleAfter) {
                ObjectPool.release(LooperThread.this);
            }
        }
    }
}
