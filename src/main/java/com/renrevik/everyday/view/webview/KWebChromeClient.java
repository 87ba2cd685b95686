/*
 * Connects WebView file-upload requests to FileChooserDialog and hands the chosen file back to the
 * page. onShowFileChooser stores a Uri[] callback, and the openFileChooser overloads store a
 * single-Uri callback; each first answers any earlier pending callback with null. The hosting
 * activity routes results to handActivityResult. A gallery pick or camera shot becomes a cached
 * file Uri through PhotoFileUtils, while a content-picker result is passed through as-is. Dialog
 * cancellations arrive through onDiaglogCancle and also answer null, so the pending request is
 * always closed.
 */
package com.renrevik.everyday.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renrevik.base.OnResultActivity;

import java.io.File;

public class KWebChromeClient extends WebChromeClient implements OnResultActivity.ResultListener, FileChooserDialog.ChooserCancelListener {

    private Activity mActivity;


    /**
     * Holds the single-Uri callback from openFileChooser; on API 21 and later the result handler
     * reads uploadMessageArray instead.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array callback stored by onShowFileChooser; the result handler reads it only on API 21 and
     * later.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    public KWebChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A new dialog is made for every request, so the accept type never carries over to the next
     * one.
     */
    private void showFileChooser(String acceptType) {
        FileChooserDialog fileChooserDialog = new FileChooserDialog(mActivity, this);
        fileChooserDialog.setAcceptType(acceptType);
        fileChooserDialog.show();
    }

    @Override
    public void handActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        File file;
        String path;

        // Results with any other request code belong to other screens sharing the activity and are
        // left untouched.
        if (requestCode != FileChooserDialog.CONTENT_REQUEST_CODE && requestCode != FileChooserDialog.PHOTO_REQUEST_CODE && requestCode != FileChooserDialog.CAPTURE_REQUEST_CODE) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ValueCallback<Uri[]> uploadMessageArray = this.uploadMessageArray;
            if (uploadMessageArray == null) {
                return;
            }

            if (requestCode == FileChooserDialog.PHOTO_REQUEST_CODE) {
                try {
                    // A picked image is copied into the cache and rotated upright, and the copy's
                    // file Uri is returned; if the copy does not exist, the page gets null.
                    path = PhotoFileUtils.resolveImagePath(data.getData(), mActivity);
                    file = new File(path);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                        uploadMessageArray.onReceiveValue(new Uri[]{uri});
                        uploadMessage = null;
                    } else {
                        uploadMessageArray.onReceiveValue(null);
                    }
                } catch (Exception e) {
                    // Covers, among others, a null data intent or a null path; the page still gets
                    // an answer, which is null.
                    e.printStackTrace();
                    uploadMessageArray.onReceiveValue(null);
                }

            } else if (requestCode == FileChooserDialog.CAPTURE_REQUEST_CODE) {
                try {
                    // Reads back the temp file created when the camera was launched; if that file
                    // is missing or empty the path is null, new File throws, and the catch answers
                    // null.
                    path = PhotoFileUtils.getLastPhotoPath();
                    file = new File(path);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                        uploadMessageArray.onReceiveValue(new Uri[]{uri});
                        uploadMessage = null;
                    } else {
                        uploadMessageArray.onReceiveValue(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadMessageArray.onReceiveValue(null);
                }
            } else {
                // parseResult turns a cancelled or empty result into null and a successful one
                // into the returned Uri array.
                uploadMessageArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
            // Cleared after every handled result, so a later reset does not answer the same
            // callback a second time.
            this.uploadMessageArray = null;

        } else {

            ValueCallback<Uri> uploadMessage = this.uploadMessage;
            if (uploadMessage == null) {
                return;
            }

            if (requestCode == FileChooserDialog.PHOTO_REQUEST_CODE) {
                try {
                    path = PhotoFileUtils.resolveImagePath(data.getData(), mActivity);
                    file = new File(path);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                        uploadMessage.onReceiveValue(uri);
                        this.uploadMessage = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == FileChooserDialog.CAPTURE_REQUEST_CODE) {
                try {
                    path = PhotoFileUtils.getLastPhotoPath();
                    file = new File(path);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                        uploadMessage.onReceiveValue(uri);
                        this.uploadMessage = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Only a successful result with data passes on a Uri; anything else answers null.
                if (null != data && (resultCode == Activity.RESULT_OK)) {
                    uploadMessage.onReceiveValue(data.getData());
                } else {
                    uploadMessage.onReceiveValue(null);
                }
                this.uploadMessage = null;
            }
            // If the callback is still the same object, the photo or capture branch delivered
            // nothing (missing file or exception), so null is sent here to close the request.
            if (this.uploadMessage == uploadMessage) {
                uploadMessage.onReceiveValue(null);
                this.uploadMessage = null;
            }
        }
    }

    @Override
    public void onDiaglogCancle() {
        resetUploadMessageNull();
    }

    /**
     * Answers whichever callback is pending with null and clears both, so a previous request is
     * closed before a new one starts or after a cancel.
     */
    public void resetUploadMessageNull() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
        }
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
        }

        uploadMessage = null;
        uploadMessageArray = null;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        resetUploadMessageNull();

        // Below API 21 the request is reported as handled, but no callback is stored and no dialog
        // appears.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        this.uploadMessageArray = filePathCallback;

        String acceptType;
        if (null == fileChooserParams || fileChooserParams.getAcceptTypes() == null || fileChooserParams.getAcceptTypes().length == 0 || TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])) {
            acceptType = "*/*";
        } else {
            acceptType = fileChooserParams.getAcceptTypes()[0];
        }

        showFileChooser(acceptType);
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        resetUploadMessageNull();
        this.uploadMessage = filePathCallback;
        showFileChooser("*/*");
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        resetUploadMessageNull();
        this.uploadMessage = filePathCallback;
        showFileChooser(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        resetUploadMessageNull();
        this.uploadMessage = filePathCallback;
        showFileChooser(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
    }
}
