package com.renrevik.base;

import android.os.Bundle;

import com.renrevik.MainApp;

/**
 * @Description: 所有Activity的基类，处理公共部分
 */
public class BaseActivity extends OnResultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the activity is fully created before the app records it
        // as foreground.
        MainApp.getInstance().onActivityForeground(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.getInstance().onActivityBackground();
    }
}
