/*
 * Requests one runtime permission, named by an intent extra, and reports the outcome through the
 * static pendingCallback when it finishes. onCreate finishes at once below API 23 or for an empty
 * permission. onResume finishes if checkFirst holds and the permission is already granted, and
 * otherwise asks for it. onRequestPermissionsResult finishes on a grant, and on a camera denial it
 * first shows a dialog whose dismissal finishes. finish reports the current grant state and clears
 * the callback, so it fires at most once.
 */
package com.renrevik.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrevik.everyday.R;
import com.renrevik.widget.CustomDialog;

import java.lang.reflect.Method;

public class PermissionHandleActivity extends Activity {
    private static final String KEY_PERMISSION = "KEY_PERMISSION";
    private static final String KEY_CHECK_FIRST = "KEY_CHECK_FIRST";
    private static final int REQUEST_CODE = 1010;
    /**
     * Static, so it is shared by all instances; finish clears it after calling it.
     */
    static PermissionUtils.PermissionCallback pendingCallback = null;
    private boolean checkFirst = true;
    private String permission = null;
    CustomDialog dialog = null;
    private boolean requesting = false;
    
    public static void start(Context context, String permission) {
        Intent intent = new Intent();
        intent.setClass(context, PermissionHandleActivity.class);
        intent.putExtra(KEY_PERMISSION, permission);
        intent.putExtra(KEY_CHECK_FIRST, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    
    @Override
    public void finish() {
        if (pendingCallback != null) {
            // The state is read again at finish rather than taken from grantResults, so a denial
            // reached through the dialog, or a request that never ran, reports false unless the
            // permission is granted.
            if (!TextUtils.isEmpty(permission))
                pendingCallback.onResult(PermissionUtils.isPermissionGranted(this, permission));
            else pendingCallback.onResult(false);
            
        }
        pendingCallback = null;
        super.finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        permission = getIntent().getStringExtra(KEY_PERMISSION);
        // No return follows, so onCreate goes on; onResume then sees isFinishing() and does
        // nothing.
        if (TextUtils.isEmpty(permission)) {
            finish();
        }
        checkFirst = getIntent().getBooleanExtra(KEY_CHECK_FIRST, true);
        
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        requesting = false;
        // Any other request code, or a result that is not for exactly this one permission, just
        // finishes.
        if (REQUEST_CODE == requestCode && permissions.length == 1 && permissions[0].equals(permission)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                if (Manifest.permission.CAMERA.equals(permission)) {
                    String message = getString(R.string.public_no_camera_permission_message);
                    String ok = getString(R.string.public_ok);
                    dialog = new CustomDialog(this);
                    dialog.setDismissMode(CustomDialog.DismissMode.modeless_dismiss);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(ok, new PermissionClickListener(this));
                    dialog.disableStack();
                    dialog.show();
                    // The listener is set after show(), and dismissing the dialog in any way
                    // finishes the activity.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    finish();
                } else if (Manifest.permission.INTERNET.equals(permission)) {
                    finish();
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // requesting stops a second request while one is still pending; it is cleared when the
        // result arrives.
        if (isFinishing() || requesting) {
            return;
        }
        if (checkFirst && PermissionUtils.isPermissionGranted(this, permission)) {
            finish();
        } else if (dialog == null) {
            // 没有对话框显示，此时去申请权限
            try {
                // The call goes through reflection; if the lookup or the invocation throws, the
                // activity finishes and reports the current state.
                Method method = Activity.class.getDeclaredMethod("requestPermissions", new Class[]{String[].class, int.class});
                method.invoke(this, new String[]{permission}, REQUEST_CODE);
                requesting = true;
            } catch (Throwable throwable) {
                finish();
            }
        }
    }
}
