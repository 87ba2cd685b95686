/*
 * Dialog button handler for PermissionHandleActivity: it runs callback when that is set, then
 * clears the activity's dialog field, which onResume checks before requesting the permission
 * again.
 */
package com.renrevik.base;

import android.content.DialogInterface;

final class PermissionClickListener implements DialogInterface.OnClickListener {
    final PermissionHandleActivity activity;
    final Runnable callback;
    
    PermissionClickListener(PermissionHandleActivity activity) {
        this.activity = activity;
        this.callback = null;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (callback != null) {
            callback.run();
        }
        activity.dialog = null;
    }
}
