/*
 * Shows a long, centered toast from a fresh thread during a crash. Looper.prepare must come before
 * Toast.makeText because a toast needs a looper on its thread, and Looper.loop then keeps the
 * thread serving it until the process ends.
 */
package com.renrevik.base;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.renrevik.util.Reporter;

final class  CrashToastThread extends Thread {
    final Context context;
    final String message;
    CrashToastThread(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    
    public final void run() {
        try {
            Looper.prepare();
            Toast toast = Toast.makeText(this.context, this.message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Looper.loop();
        } catch (Throwable e) {
            String s = "show toast failed " + e.toString();
            Reporter.report();
        }

    }
}
