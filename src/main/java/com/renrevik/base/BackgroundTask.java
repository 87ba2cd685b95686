/*
 * Runs doInBackground on a LooperThread and delivers progress and the result on the main thread.
 * execute calls onPreExecute on the caller's thread, stores the params and posts worker to a
 * LooperThread taken from ObjectPool.acquire(). worker posts message 1 with the result to a
 * main-looper handler, which releases the LooperThread and then calls onPostExecute.
 * publishProgress sends message 2, which is handled as onProgressUpdate on the main thread.
 */
package com.renrevik.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundTask<Params, Progress, Result> {
    static final String TAG = BackgroundTask.class.getSimpleName();
    private LooperThread executor;
    private final Handler handler;
    private Params[] params;
    /**
     * Read on the main thread in handleMessage; when true, onPostExecute is skipped but the
     * LooperThread is still released.
     */
    private volatile boolean cancelled;
    private Runnable worker;
    
    public BackgroundTask() {
        this.handler = new Handler(Looper.getMainLooper()) {
            public final void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        // Clearing executor here is what lets execute run again; until message 1
                        // arrives, a second execute throws.
                        if(executor != null) {
                            executor.release();
                            executor = null;
                        }
                        
                        if(!cancelled) {
                            onPostExecute((Result) msg.obj);
                        }
                        break;
                    case 2:
                        onProgressUpdate((Progress[]) msg.obj);
                    default:
                }
            }
        };
        worker = new Runnable() {
            public final void run() {
                Result result = doInBackground(params);
                handler.obtainMessage(1, result).sendToTarget();
            }
        };
    }
    
    protected void onPreExecute() {
    }
    
    protected abstract Result doInBackground(Params... params);
    
    protected void onPostExecute(Result result) {
    }
    
    protected void onProgressUpdate(Progress... values) {
    }
    
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        if(this.executor != null) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        } else {
            this.executor = ObjectPool.acquire();
            this.cancelled = false;
            this.onPreExecute();
            // If ObjectPool.acquire() returns null, onPreExecute has already run but nothing is
            // posted, so no other callback follows.
            if(this.executor != null) {
                this.params = params;
                this.executor.execute(this.worker); // post runnable to executor's looper
            }
            
            return this;
        }
    }
    
    protected final void publishProgress(Progress... values) {
        this.handler.obtainMessage(2, values).sendToTarget();
    }
}
