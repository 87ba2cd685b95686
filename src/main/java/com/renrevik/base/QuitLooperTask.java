/*
 * Quits the looper of the thread that runs it; LooperThread.requestQuit posts it to its own
 * handler to end that worker's loop.
 */
package com.renrevik.base;

import android.os.Looper;

final class QuitLooperTask implements Runnable {
    final LooperThread worker;
    QuitLooperTask(LooperThread worker) {
        this.worker = worker;
    }
    
    public final void run() {
        Looper.myLooper().quit();
    }
}
