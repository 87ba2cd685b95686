package com.renrevik.base;

import android.content.Context;
import android.os.Looper;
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
            // A new thread needs its own Looper to show a Toast. loop() blocks until the process
            // is killed.
            Looper.prepare();
            // 1 is Toast.LENGTH_LONG; 17 is Gravity.CENTER.
            Toast toast = Toast.makeText(this.context, this.message, 1);
            toast.setGravity(17, 0, 0);
            toast.show();
            Looper.loop();
        } catch (Throwable e) {
            String s = "show toast failed " + e.toString();
            Reporter.report();
        }

    }
}
