/*
 * Tests the chooser that WebPageView's chrome client opens for a page's file input, following each
 * choice through to the callback. Before each test the activity starts, WebViewFactory's provider
 * is replaced by a proxy whose statics turn an activity result into a Uri array, and a MediaStore
 * provider is installed. After each test the provider field is cleared. choose passes answers::add
 * as the callback, so every answer the page would get lands in answers in order, with null for an
 * empty one.
 */
package com.renrevik.everyday.view.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrevik.MainApp;
import com.renrevik.base.PermissionHandleActivity;
import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The page's file input, as the browser engine calls WebPageView's chrome client. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileChooserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Activity activity;
	private WebView webView;
	private final List<Uri[]> answers = new ArrayList<Uri[]>();

	@Before
	public void start() {
		// Clearing PhotoFileUtils.lastPhotoFile keeps a photo path from an earlier test out of
		// this one.
		AppRunner.resetStatic(PhotoFileUtils.class, "lastPhotoFile");
		activity = AppRunner.startMain(null).get();
		webView = (WebView) activity.findViewById(R.id.main_webview);
		// the engine's part of FileChooserParams.parseResult, which Robolectric's WebView lacks
		final Object statics = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WebViewFactoryProvider.Statics.class}, (proxy, method, args) -> {
					Intent data = (Intent) args[1];
					// Only an OK result whose intent carries a data Uri gives one Uri; anything
					// else gives null, the empty answer.
					boolean picked = (Integer) args[0] == Activity.RESULT_OK && data != null && data.getData() != null;
					return picked ? new Uri[] {data.getData()} : null;
				});
		ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
		// MediaStore: the gallery's pick, and the scan Android asks for a file:// EXTRA_OUTPUT
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		// Reset before each test, because galleryListCancelledAndAPickWithoutPath sets this static
		// to null.
		MediaStandIn.path = "/storage/emulated/0/DCIM/7.jpg";
	}

	@After
	public void stop() {
		// Clearing the static keeps the proxy out of later tests in the same JVM.
		ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
	}

	/** A scanned file keeps its file:// Uri; a picked image has a path that the app can't read. */
	public static class MediaStandIn extends ContentProvider {
		static String path;
		/**
		 * The parameter path hides the static field, so the Uri placed under EXTRA_STREAM is built
		 * from the path passed in; the method name is ignored.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
			// Returns one row with id 7 and the test's path for any query; a null path leaves
			// _data null.
			cursor.addRow(new Object[] {7, path});
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The page's file input opens the chooser; returns its rows. */
	private LinearLayout choose(final String accept) {
		// answers::add serves as the ValueCallback, and the params report single-file mode with
		// one accept type.
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] {accept}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		});
		// The rows of the newest dialog, which is the chooser just shown.
		return (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.public_list);
	}

	private void installPicker(String pkg, String name, boolean exported) throws Exception {
		ActivityInfo ai = new ActivityInfo();
		ai.packageName = pkg;
		ai.name = name;
		ai.exported = exported;
		// The label shown for the picker is its class name.
		ai.nonLocalizedLabel = name;
		ai.applicationInfo = new ApplicationInfo();
		ai.applicationInfo.packageName = pkg;
		shadowOf(activity.getPackageManager()).addOrUpdateActivity(ai);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, name), filter);
	}

	/** A w x h image, red on its left half and blue on its right. */
	private static void writeImage(File file, int w, int h, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// x < w / 2 colours the left half: for w = 64, columns 0 to 31 are red and 32 to
				// 63 are blue.
				bitmap.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 keeps the JPEG colours close enough for dominant to tell them apart.
			bitmap.compress(format, 100, out);
		}
	}

	@Test
	public void chooserListsThreeSourcesAndCancelAnswersEmpty() {
		LinearLayout rows = choose("image/*");
		// Three rows, in order: local file, gallery, camera.
		assertEquals(3, rows.getChildCount());
		int[] texts = {R.string.public_native_file, R.string.public_pick_photo, R.string.public_take_photo};
		int[] icons = {R.drawable.public_icon_sdcard, R.drawable.public_icon_gallery, R.drawable.public_icon_camera};
		for (int i = 0; i < 3; i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.public_item_text);
			ImageView image = (ImageView) rows.getChildAt(i).findViewById(R.id.public_item_image);
			assertEquals(activity.getString(texts[i]), text.getText().toString());
			assertEquals(icons[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		// Cancelling the chooser gives the page exactly one empty answer once the looper has
		// idled.
		ShadowDialog.getLatestDialog().cancel();
		AppRunner.idle(0);
		assertEquals(1, answers.size());
		assertNull(answers.get(0));
	}

	@Test
	public void localFileAsksForThePageTypeAndAnswersTheResult() {
		choose("application/pdf").getChildAt(0).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		// The intent asks only for openable files of the page's own accept type.
		assertEquals("application/pdf", request.intent.getType());
		assertTrue(request.intent.hasCategory(Intent.CATEGORY_OPENABLE));
		Uri doc = Uri.parse("content://com.example.docs/document/7");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(doc));
		// The picked document goes back unchanged as the single answer.
		assertArrayEquals(new Uri[] {doc}, answers.get(0));
	}

	@Test
	public void localFileRules() {
		// no accept type: any file; a second file input while one waits answers the first empty
		choose("");
		// Opening a second chooser while the first waits gives the first a null answer.
		choose("").getChildAt(0).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("*/*", request.intent.getType());
		assertEquals(1, answers.size());
		assertNull(answers.get(0));
		// a cancelled pick answers empty
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, answers.size());
		assertNull(answers.get(1));
	}

	@Test
	public void galleryListsPickersAndHandsTheImageUpright() throws Exception {
		installPicker("com.example.gallery", "com.example.gallery.Pick", true);
		installPicker("com.example.photos", "com.example.photos.Pick", true);
		LinearLayout rows = choose("image/*");
		Dialog chooser = ShadowDialog.getLatestDialog();
		rows.getChildAt(1).performClick();
		ListView pickers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.applauncher_list);
		// With two pickers, the gallery row opens a list of them and closes the chooser.
		assertEquals(2, pickers.getAdapter().getCount());
		assertTrue(!chooser.isShowing());
		// Item 1 is the second picker installed, and it is started for PHOTO_REQUEST_CODE.
		shadowOf(pickers).performItemClick(1);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileChooserDialog.PHOTO_REQUEST_CODE, request.requestCode);
		assertEquals("com.example.photos.Pick", request.intent.getComponent().getClassName());

		// 64x32, red left half, EXIF: turn 90 degrees clockwise to show it
		File jpeg = tmp.newFile("rotated.jpg");
		writeImage(jpeg, 64, 32, Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(jpeg.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		// ROTATE_90 means the picture must turn 90 degrees clockwise to show upright, so the 64x32
		// image should come back 32x64 with red on top.
		exif.saveAttributes();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The resolver serves this stream for the picked Uri, so the app reads the rotated JPEG
		// through it.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(jpeg));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));

		Uri answer = answers.get(0)[0];
		assertEquals("file", answer.getScheme());
		File copy = new File(answer.getPath());
		// Both sides are compared as canonical files, so a path reached through a symbolic link
		// still matches.
		assertEquals(new File(MainApp.getInstance().cacheDir).getCanonicalFile(), copy.getParentFile().getCanonicalFile());
		Bitmap upright = BitmapFactory.decodeFile(copy.getPath());
		assertTrue(upright.getHeight() > upright.getWidth());
		// After the clockwise turn the red left half is on top, so the middle column is sampled
		// near the top and near the bottom.
		assertEquals(Color.RED, dominant(upright.getPixel(upright.getWidth() / 2, 1)));
		assertEquals(Color.BLUE, dominant(upright.getPixel(upright.getWidth() / 2, upright.getHeight() - 2)));
	}

	@Test
	public void galleryListCancelledAndAPickWithoutPath() throws Exception {
		// the list of pickers cancelled: the page gets an empty answer
		installPicker("com.example.gallery", "com.example.gallery.Pick", true);
		installPicker("com.example.photos", "com.example.photos.Pick", true);
		choose("image/*").getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().cancel();
		AppRunner.idle(0);
		assertEquals(1, answers.size());
		assertNull(answers.get(0));

		// no file path from the provider, no EXIF rotation: the picked stream, at its own size
		MediaStandIn.path = null;
		choose("image/*").getChildAt(1).performClick();
		// Item 0, the first picker, this time.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.applauncher_list)).performItemClick(0);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		File jpeg = tmp.newFile("plain.jpg");
		writeImage(jpeg, 64, 32, Bitmap.CompressFormat.JPEG);
		Uri picked = Uri.parse("content://media/external/images/media/8");
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(jpeg));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// answers[1], because the cancelled list already gave answers[0]; with no path, no
		// rotation is applied and the size stays 64x32.
		Bitmap copy = BitmapFactory.decodeFile(answers.get(1)[0].getPath());
		assertEquals(64, copy.getWidth());
		assertEquals(32, copy.getHeight());
	}

	private static int dominant(int pixel) {
		// Compares red against blue instead of testing for exact colours, because JPEG shifts
		// them.
		return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
	}

	@Test
	public void galleryRules() throws Exception {
		// excluded package and activity, and a picker others can't start: the one left starts at once
		installPicker("com.ideatec.itexplorer.pro", "com.ideatec.itexplorer.pro.Pick", true);
		installPicker("com.example.camera", "com.android.camera.CameraActivity", true);
		installPicker("com.example.hidden", "com.example.hidden.Pick", false);
		installPicker("com.example.gallery", "com.example.gallery.Pick", true);
		LinearLayout rows = choose("image/*");
		Dialog chooser = ShadowDialog.getLatestDialog();
		rows.getChildAt(1).performClick();
		// Only one picker is left, so it starts directly and no list opens: the latest dialog is
		// still the chooser.
		assertTrue(ShadowDialog.getLatestDialog() == chooser);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.example.gallery.Pick", request.intent.getComponent().getClassName());
		// a cancelled pick answers empty
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, answers.size());
		assertNull(answers.get(0));
	}

	/** Clicks the camera row; returns the PermissionHandleActivity it started, after its request. */
	private PermissionHandleActivity askCamera() {
		// Row 2 is the camera; without the permission it starts PermissionHandleActivity instead
		// of the capture.
		choose("image/*").getChildAt(2).performClick();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(PermissionHandleActivity.class.getName(), ask.getComponent().getClassName());
		// Building and setting up the handler from the started intent runs its onCreate, which
		// makes the permission request checked below.
		PermissionHandleActivity handler = Robolectric.buildActivity(PermissionHandleActivity.class, ask).setup().get();
		assertArrayEquals(new String[] {Manifest.permission.CAMERA},
				shadowOf(handler).getLastRequestedPermission().requestedPermissions);
		shadowOf(activity).clearNextStartedActivities(); // the handler and the system's prompt
		return handler;
	}

	private static void answer(PermissionHandleActivity handler, int grant) {
		// Replies with the request code the handler used, as the system would, then idles so
		// posted work runs.
		handler.onRequestPermissionsResult(shadowOf(handler).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.CAMERA}, new int[] {grant});
		AppRunner.idle(0);
	}

	@Test
	public void cameraAsksPermissionThenHandsThePhoto() throws Exception {
		PermissionHandleActivity handler = askCamera();
		// Granting in the shadow as well keeps later permission checks in line with the result
		// passed below.
		shadowOf(handler).grantPermissions(Manifest.permission.CAMERA);
		answer(handler, PackageManager.PERMISSION_GRANTED);
		// After the result the handler finishes, and the main activity starts the capture.
		assertTrue(handler.isFinishing());
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileChooserDialog.CAPTURE_REQUEST_CODE, capture.requestCode);
		// The request carries the camera intent inside EXTRA_INTENT, and the file to write is that
		// intent's EXTRA_OUTPUT.
		Intent camera = capture.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera app writes its photo (48x24, no rotation) where it was told
		writeImage(new File(output.getPath()), 48, 24, Bitmap.CompressFormat.PNG);
		// A capture result brings no data intent, so the answer is the EXTRA_OUTPUT file the app
		// chose.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals(output.getPath(), answers.get(0)[0].getPath());
		Bitmap photo = BitmapFactory.decodeFile(output.getPath());
		// At 48x24 with no rotation, the photo stays wider than it is tall.
		assertTrue(photo.getWidth() > photo.getHeight());
	}

	@Test
	public void cameraRules() {
		// denied: the dialog explains, and its button ends with an empty answer
		PermissionHandleActivity handler = askCamera();
		shadowOf(handler).denyPermissions(Manifest.permission.CAMERA);
		answer(handler, PackageManager.PERMISSION_DENIED);
		Dialog explain = ShadowDialog.getLatestDialog();
		assertTrue(explain.isShowing());
		ViewGroup message = (ViewGroup) explain.findViewById(R.id.dialog_content_layout);
		assertEquals(activity.getString(R.string.public_no_camera_permission_message),
				((TextView) message.getChildAt(0)).getText().toString());
		// The button finishes the handler and gives an empty answer.
		explain.findViewById(R.id.dialog_button_positive).performClick();
		AppRunner.idle(0);
		assertTrue(handler.isFinishing());
		assertEquals(1, answers.size());
		assertNull(answers.get(0));
		// Null confirms that no capture was requested after the denial.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// granted already: the capture starts at once; cancelled, it answers empty
		shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
		choose("image/*").getChildAt(2).performClick();
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileChooserDialog.CAPTURE_REQUEST_CODE, capture.requestCode);
		// A cancelled capture also gives an empty answer.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, answers.size());
		assertNull(answers.get(1));
	}
}
