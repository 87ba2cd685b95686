/*
 * Activity base that passes each onActivityResult to every registered listener, in the order they
 * were added; addListener ignores null and any listener already present by equals.
 */
package com.renrevik.base;

import android.app.Activity;
import android.content.Intent;

import java.util.Vector;

public class OnResultActivity extends Activity {
    
    private Vector<ResultListener> listeners = new Vector<ResultListener>();
    
    public final void addListener(ResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners are called after the superclass handler, with the same three arguments.
        for (ResultListener listener : listeners) {
            listener.handActivityResult(requestCode, resultCode, data);
        }
    }
    
    
    public interface ResultListener {
        void handActivityResult(int requestCode, int resultCode, Intent data);
    }
}
