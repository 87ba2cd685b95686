/*
 * Runs the app start under native graphics and saves PNG snapshots of the main window before and
 * after the run. It also saves the latest dialog if that dialog is still showing.
 */
package com.renrevik.everyday;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as the launcher would (MainApp from the manifest, then MainActivity),
 * for about ten seconds of its clock while its threads talk to the stub server, and writes what a
 * person would see to target/launch-*.png. Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Activity activity = AppRunner.startMain(null).get();
		save(activity.getWindow().getDecorView(), "launch-start.png");
		// Each round sleeps 50 ms of real time so background threads can work, then moves the
		// looper clock 100 ms. 100 rounds give about 10 s of app clock in 5 s of real time.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			AppRunner.idle(100);
		}
		save(activity.getWindow().getDecorView(), "launch-end.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			save(dialog.getWindow().getDecorView(), "launch-dialog.png");
		}
	}

	private static void save(View view, String name) throws Exception {
		// The view must already be laid out, since createBitmap throws for a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/" + name);
	}
}
