/*
 * Produces upload-ready image files in the app cache directory. resolveImagePath copies a picked
 * image into a new temp file, taking it from a file path, from the media store DATA column, or
 * from the content stream. createTempPhotoFile names the file the camera writes into. Both record
 * that file in the static lastPhotoFile, which getLastPhotoPath reads back after capture. Images
 * with an EXIF rotation are decoded at reduced size, turned upright and saved over the copy.
 */
package com.renrevik.everyday.view.webview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrevik.MainApp;
import com.renrevik.util.BitmapFileSaver;
import com.renrevik.util.FileUtils;

import java.io.File;

public final class PhotoFileUtils {
	/**
	 * The last temp file handed out by either creator; it is shared across callers, so each new
	 * call replaces the previous one.
	 */
	private static File lastPhotoFile;
	
	private static Bitmap rotateBitmap(Bitmap origin, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		
		Bitmap newBitmap = null;

		try {
			// On OutOfMemoryError the original bitmap is returned unchanged; otherwise the
			// original is recycled and only the returned bitmap may be used.
			newBitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}

		if (newBitmap == null) {
			newBitmap = origin;
		}
		
		if (origin != newBitmap) {
			origin.recycle();
		}
		
		return newBitmap;
	}

	public static File createTempPhotoFile() {
		ensurePhotoDirectory();
		// The name is based on the current millisecond, so each call gives a fresh file.
		lastPhotoFile = new File(MainApp.getInstance().cacheDir, "tmp_pic_" + System.currentTimeMillis() + ".png");
		return lastPhotoFile;
	}
	
	public static String resolveImagePath(Uri uri, Context context) {
		ensurePhotoDirectory();
		String scheme = uri.getScheme();
		String originPath = null;
		
		if (scheme.equalsIgnoreCase("file")) {
			originPath = uri.getPath();
		} else if (scheme.equalsIgnoreCase("content")) {
	        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
	        
	        if (cursor != null) {
	            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	            // The path comes from the DATA column only when that column exists and the cursor
	            // has a first row; otherwise it is null.
	            originPath = column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
	            cursor.close();
	        }
		}
		
		// a content Uri without a file path is copied from its stream below
		if (originPath == null || originPath.length() == 0) {
			// A file Uri with no path yields null, and the caller then fails on new File(null).
			if (!scheme.equalsIgnoreCase("content")) return null;
			// An empty path names no existing file, which forces the stream copy below.
			originPath = "";
		}
		
		lastPhotoFile = new File(MainApp.getInstance().cacheDir, "tmp_pic_" + System.currentTimeMillis() + ".png");
		String toPath = lastPhotoFile.getPath();
		
		File origin = new File(originPath);
		
		if (!origin.exists()) {
			try {
				// Exceptions are swallowed, so toPath is returned even when nothing was written.
				FileUtils.writeStream(context.getContentResolver().openInputStream(uri), toPath);
			} catch (Exception e) {
			}
		} else {
			FileUtils.copyFile(originPath, toPath);
		}
		
		fixImageOrientation(toPath);
		return toPath;
	}

	private static void fixImageOrientation(String path) {
		int degrees = readExifRotation(path);
		// Only 90, 180 and 270 trigger a rewrite; every other EXIF value reads as 0 and leaves the
		// file as it is.
		if (degrees > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 4 decodes at a quarter of each side, so a 4000x3000 photo becomes
			// 1000x750, and that smaller image replaces the file.
			opts.inSampleSize = 4;
			
			try {
				Bitmap origin = BitmapFactory.decodeFile(path, opts);
				if (origin != null) {
					Bitmap newImage = rotateBitmap(origin, degrees);
					BitmapFileSaver.saveBitmap(newImage, path);
					newImage.recycle();
				}
			} catch (Throwable e) {
			}
		}
	}
	
	private static int readExifRotation(String path) {
		try {
			android.media.ExifInterface exifInterface = new android.media.ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case android.media.ExifInterface.ORIENTATION_ROTATE_90: {
				return 90;
			}
			case android.media.ExifInterface.ORIENTATION_ROTATE_180: {
				return 180;
			}
			case android.media.ExifInterface.ORIENTATION_ROTATE_270: {
				return 270;
			}
			}
		} catch (Exception e) {
		}
		return 0;
	}
	
	public static String getLastPhotoPath() {
		// A file that was never created, is missing, or is still empty (length 0) gives null.
		if (lastPhotoFile != null && lastPhotoFile.length() > 0) {
			String path = lastPhotoFile.getAbsolutePath();
			// The orientation is corrected on every call, using the file's current EXIF data.
			fixImageOrientation(path);
			return path;
		} else {
			return null;
		}
	}
	
	private static void ensurePhotoDirectory() {
		// cacheDir is used as a path string here and as the parent of each temp file above, so all
		// temp files land in this directory.
		File directory = new File(MainApp.getInstance().cacheDir);
		if (!directory.exists()) {
			directory.mkdirs();
		}
	}
}
