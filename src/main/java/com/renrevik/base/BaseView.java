/*
 * Base for a view wrapper tied to an activity: inflate builds rootView from
 * R.layout.activity_main, which findView and getRootView then read, and canTrigger throttles
 * repeated clicks.
 */
package com.renrevik.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.renrevik.everyday.R;

public abstract  class BaseView   {
    private Activity activity;
    protected  View  rootView;
    private long lastClickTime=System.currentTimeMillis();
    
    public BaseView(Activity activity){
        this.activity=activity;
    }
    
    public final View getRootView() {
        return this.rootView;
    }
    protected final View findView(int id) {
        return rootView.findViewById(id);
    }
    
    public final void inflate(){
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.activity_main, null);
    }
    
    // 两次触发间隔不足1秒时返回false
    protected final boolean canTrigger() {
        long time = System.currentTimeMillis();
        // lastClickTime starts at construction, so a call within a second of it fails, and failed
        // calls leave the time unchanged; for example, built at 0, calls at 500 and 1200 give
        // false then true.
        if (Math.abs(time - this.lastClickTime) < 1000) {
            return false;
        } else {
            this.lastClickTime = time;
            return true;
        }
    }
}
