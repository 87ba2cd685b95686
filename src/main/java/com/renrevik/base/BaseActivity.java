package com.renrevik.base;

import android.os.Bundle;

import com.renrevik.MainApp;

/**
 * @Description: 所有Activity的基类，处理公共部分
 */
public class BaseActivity extends OnResultActivity {
    /** Created and not yet destroyed instances; the app goes to the background with the last one. */
    private static int liveCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveCount++;
        // Called after super.onCreate so the activity is fully created before the app records it
        // as foreground.
        MainApp.getInstance().onActivityForeground(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (--liveCount == 0) {
            MainApp.getInstance().onActivityBackground();
        }
    }
}
