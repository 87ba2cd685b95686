/*
 * Shows a three-entry chooser (system content picker, gallery pick, camera capture) and starts the
 * matching activity for a result, using one of the three request codes below. KWebChromeClient
 * checks for these codes in its result handler. Each entry's view carries its title string
 * resource id as a tag, and the one shared click listener switches on that tag to decide what to
 * launch. When nothing gets launched, or a nested dialog is cancelled or the camera permission is
 * denied, the ChooserCancelListener is called so the owner can release its pending upload
 * callback. The dialog is built on the first show() and reused afterwards, and setAcceptType
 * affects only the content picker.
 */
package com.renrevik.everyday.view.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrevik.base.PermissionUtils;
import com.renrevik.everyday.R;
import com.renrevik.everyday.view.launcher.model.LauncherItem;
import com.renrevik.everyday.view.launcher.widget.LauncherView;
import com.renrevik.util.StringUtils;
import com.renrevik.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileChooserDialog {
    private CustomDialog dialog;

    /**
     * Package-name prefixes whose gallery activities are left out of the photo picker list;
     * startsWithAny is used, so any package that begins with an entry is skipped.
     */
    public static final String[] excludedPackages = {"com.ideatec.itexplorer"};

    /**
     * Activity class names compared against ActivityInfo.name; a matching gallery activity is left
     * out of the photo picker list.
     */
    public static final String[] excludedActivities = {"com.android.camera.CameraActivity"};

    /**
     * Called on every path that ends without starting an activity for a result, so the owner can
     * answer and clear its waiting file callback.
     */
    public static interface ChooserCancelListener {
        public void onDiaglogCancle();
    }

    public FileChooserDialog(Activity activity, ChooserCancelListener listener) {
        this.activity = activity;
        this.cancelListener = listener;
    }

    // 请求码
    public static final int CAPTURE_REQUEST_CODE = 1;
    /**
     * These three codes must stay distinct, because KWebChromeClient.handActivityResult ignores
     * any other request code and picks its handling branch by which of these it receives.
     */
    public static final int PHOTO_REQUEST_CODE = 2;
    public static final int CONTENT_REQUEST_CODE = 3;

    private Activity activity;

    private String acceptType;

    private ChooserCancelListener cancelListener;

    /**
     * Shared by all three rows; show() tags each row with its title string resource id boxed as
     * Integer, so each case label must be the same id used as that row's title.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch ((Integer) v.getTag()) {

                case R.string.public_native_file:
                    // 打开系统选择器
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                    activity.startActivityForResult(intent, CONTENT_REQUEST_CODE);
                    break;

                case R.string.public_pick_photo:
                    // Kept final because the nested launcher callback reuses this intent and sets
                    // the chosen component only when the user picks.
                    final Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    List<LauncherItem> items = new ArrayList<LauncherItem>();

                    PackageManager pm = activity.getPackageManager();
                    // Every activity that answers ACTION_PICK on the external images collection is
                    // listed, so the choice is offered in this app's own launcher view.
                    List<ResolveInfo> infos = pm.queryIntentActivities(pickIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (int i = 0; i < infos.size(); i++) {
                        ResolveInfo info = infos.get(i);
                        ActivityInfo ai = info.activityInfo;

                        //先判断黑名单
                        if (StringUtils.startsWithAny(excludedPackages, ai.applicationInfo.packageName)
                                || StringUtils.contains(excludedActivities, ai.name)) {
                            continue;
                        }

                        ComponentName cn = new ComponentName(ai.applicationInfo.packageName, ai.name);
                        // Pinning the component makes hasExportedActivity query only this one
                        // activity; the component is cleared on both paths so the next iteration
                        // and the later launch start from an unpinned intent.
                        pickIntent.setComponent(cn);

                        if (!hasExportedActivity(activity, pickIntent)) {
                            pickIntent.setComponent(null);
                            continue;
                        }
                        pickIntent.setComponent(null);

                        // The icon comes from the ActivityInfo and the label from the ResolveInfo;
                        // the component is kept so the chosen entry can be launched directly.
                        items.add(new LauncherItem(ai.loadIcon(pm), info.loadLabel(pm).toString(), cn));
                    }

                    if (items.isEmpty() == false) {//列表不为空

                        // With exactly one usable gallery the launcher dialog is skipped and that
                        // activity is started at once.
                        if (items.size() == 1) {//没必要弹了
                            pickIntent.setComponent(items.get(0).component);
                            activity.startActivityForResult(pickIntent, PHOTO_REQUEST_CODE);

                        } else {
                            // A second dialog, separate from the main list; the main one is
                            // dismissed at the end of onClick, so only this one stays on screen.
                            final CustomDialog dlg = new CustomDialog(activity);
                            dlg.setTitleRes(R.string.public_pick_photo)
                                    .setCustomView(new LauncherView(activity, items, new LauncherView.OnItemPickedListener() {
                                        @Override
                                        public void onItemPicked(LauncherItem item) {
                                            dlg.dismiss();
                                            // The chosen component is set on the shared pick
                                            // intent and the result comes back under
                                            // PHOTO_REQUEST_CODE.
                                            pickIntent.setComponent(item.component);
                                            activity.startActivityForResult(pickIntent, PHOTO_REQUEST_CODE);
                                        }
                                    }));
                            dlg.removeContentPadding();
                            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Backing out of the gallery list counts as cancelling the
                                    // whole upload.
                                    cancelListener.onDiaglogCancle();
                                }
                            });
                            dlg.show();
                        }
                    } else {
                        // No gallery survived the filtering, so nothing is launched and the owner
                        // is told to give up the pending upload.
                        cancelListener.onDiaglogCancle();
                    }
                    break;

                case R.string.public_take_photo:
                    // Wrapped in a Runnable so the same launch can run right away when the
                    // permission is held, or later from the permission callback.
                    final Runnable takePhoto = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // createTempPhotoFile stores the new file as the last photo file, and
                            // the capture result is read back through getLastPhotoPath, so no
                            // other temp file may be created between launch and result.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PhotoFileUtils.createTempPhotoFile()));
                            // The capture intent is wrapped in a chooser titled with the
                            // take-photo string, and the result comes back under
                            // CAPTURE_REQUEST_CODE.
                            activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.public_take_photo)), CAPTURE_REQUEST_CODE);
                        }
                    };

                    // 检测相机权限
                    if (PermissionUtils.isPermissionGranted(activity, Manifest.permission.CAMERA) == false) {
                        // If permission is refused, the owner is told to cancel instead of
                        // launching the camera.
                        PermissionUtils.requestPermission(activity,
                                Manifest.permission.CAMERA, new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void onResult(boolean granted) {
                                        if (granted) {
                                            takePhoto.run();
                                        } else {
                                            cancelListener.onDiaglogCancle();
                                        }
                                    }
                                });
                    } else {
                        takePhoto.run();
                    }
                    break;
            }

            // The main list closes after any entry, even while the permission request or the
            // gallery dialog is still open; those paths report their own cancellation.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Returns true as soon as one resolved activity has a non-null ActivityInfo with exported set;
     * a null query result, an empty list, or only non-exported entries give false.
     */
    private static boolean hasExportedActivity(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos == null) {
            return false;
        }
        for (ResolveInfo info : infos) {
            ActivityInfo act = info.activityInfo;
            if (act == null) {
                continue;
            } else if (act.exported == false) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * On the first call, the three entries are built as maps of icon and title resource ids, one
     * row is inflated per entry, and cancel is hooked to the listener; later calls just show the
     * same dialog again.
     */
    public void show() {
        if (dialog == null) {
            dialog = new CustomDialog(activity);
            dialog.setTitleRes(R.string.public_select_file);
            dialog.removeContentPadding();

            final CustomDialog dlg = dialog;
            List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
            Map<String, Integer> nativeFileItem = new HashMap<String, Integer>();
            nativeFileItem.put("img", R.drawable.public_icon_sdcard);
            nativeFileItem.put("title", R.string.public_native_file);
            list.add(nativeFileItem);

            Map<String, Integer> pickPhotoItem = new HashMap<String, Integer>();
            pickPhotoItem.put("img", R.drawable.public_icon_gallery);
            pickPhotoItem.put("title", R.string.public_pick_photo);
            list.add(pickPhotoItem);

            Map<String, Integer> takePhotoItem = new HashMap<String, Integer>();
            takePhotoItem.put("img", R.drawable.public_icon_camera);
            takePhotoItem.put("title", R.string.public_take_photo);
            list.add(takePhotoItem);

            View listWindow = LayoutInflater.from(activity).inflate(R.layout.public_list_dialog, null);
            LinearLayout listLayout = (LinearLayout) listWindow.findViewById(R.id.public_list);
            // The inflated layout is emptied first, so only the rows added below appear.
            listLayout.removeAllViews();
            int i, the_size = list.size();
            for (i = 0; i < the_size; i++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.public_list_icon_text_item, null);
                ImageView img_item = (ImageView) view.findViewById(R.id.public_item_image);
                TextView txt_item = (TextView) view.findViewById(R.id.public_item_text);
                img_item.setImageResource(list.get(i).get("img"));
                txt_item.setText(list.get(i).get("title"));
                listLayout.addView(view);
                // The title id doubles as the tag that itemClickListener switches on.
                view.setTag(list.get(i).get("title"));
                view.setOnClickListener(itemClickListener);
            }
            dlg.setCustomView(listWindow);

            // Set only when the dialog is first built; back or outside-touch cancelling reaches
            // the owner's listener.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FileChooserDialog.this.cancelListener.onDiaglogCancle();
                }
            });
        }

        dialog.show();
    }

    public void setAcceptType(String acceptType) {
        this.acceptType = acceptType;
    }
}
