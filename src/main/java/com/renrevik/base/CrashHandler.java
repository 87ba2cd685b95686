/*
 * Installs a process-wide uncaught exception handler that logs the crash, shows a toast and ends
 * the process. install creates the single instance once and records the installing thread's id and
 * the pid, and later calls only swap the context. On a crash, logging, the toast thread and
 * finishing an Activity context each run in their own try block, and exitProcess runs whatever
 * happened before it.
 */
package com.renrevik.base;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.renrevik.MainApp;
import com.renrevik.everyday.R;
import com.renrevik.util.Logger;
import com.renrevik.util.Reporter;

/**
 * @Description: 捕获未处理异常.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler{
    private static CrashHandler instance;
    public Context context = null;
    public final long threadId;
    public final int pid;

    private CrashHandler(Context context, long threadId, int pid) {
        this.context = context;
        this.threadId = threadId;
        this.pid = pid;
    }

    public static void uninstall() {
        instance = null;
        Thread.setDefaultUncaughtExceptionHandler(null);

    }
    public static void install(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context, Thread.currentThread().getId(), Process.myPid());
            Thread.setDefaultUncaughtExceptionHandler(instance);
        } else {
            instance.context = context;
        }

    }

    private void exitProcess() {
        try {
            // The three-second pause gives the toast thread time to show its message before
            // System.exit.
            Thread.sleep(3000L);
            // Both branches exit with status 0; the stored pid is used only when the crash happens
            // off the installing thread.
            if (Thread.currentThread().getId() == this.threadId) {
                System.exit(0);
                Process.killProcess(Process.myPid());
            } else {
                System.exit(0);
                Process.killProcess(this.pid);
            }
        } catch (Throwable ignored) {
            ;
        }

    }
    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        try {
            Logger.logError(MainApp.getInstance().logDir, "CrashHandler", e.getClass().getSimpleName(), e);
            Reporter.reset();
        } catch (Throwable ignored) {
            ;
        }
        
        // A null context makes getString throw, and the outer catch still reaches exitProcess.
        try {
            CrashToastThread toastThread = new  CrashToastThread(this.context,this.context.getString(R.string.public_crash_dialog_content));
            toastThread.start();
            try {
                if (this.context instanceof Activity) {
                    ((Activity) context).finish();
                }
                
            } catch (Throwable ignored) {
                ;
            }
            
            this.exitProcess();
        } catch (Throwable ignored) {
            this.exitProcess();
        }

    }
}
