/*
 * File helpers for reading and writing whole files, copying streams and files, deleting directory
 * trees and closing streams without throwing. Writers open a FileOutputStream, copy through 8 KB
 * buffers and finish with closeQuietly, which flushes and syncs file streams to storage before
 * closing them. Most public methods report failure as false or an empty string rather than an
 * exception.
 */
package com.renrevik.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileUtils {
	final static String TAG = FileUtils.class.getSimpleName();

	/**
	 * Returns "" for a null path or any read error. Bytes are decoded with the platform default
	 * charset.
	 */
	public static String readFile(String path) {
		if (path == null) {
			return "";
		}

		FileInputStream fis = null;
		InputStreamReader inputReader = null;
		String text = "";

		try {
			fis = new FileInputStream(path);
			StringBuilder contents = new StringBuilder();

			inputReader = new InputStreamReader(fis);
			char[] inputBuffer = new char[8192];
			int charRead;

			while ((charRead = inputReader.read(inputBuffer, 0, inputBuffer.length)) > 0) {
				contents.append(inputBuffer, 0, charRead);
			}

			text = contents.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fis);
			closeQuietly(inputReader);
		}

		return text;
	}

	/**
	 * The overload is picked from the compile-time type, so file streams passed as Closeable land
	 * here. The instanceof checks still give them the same flush and sync. A sync failure doesn't
	 * stop the close.
	 */
	public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            if (closeable instanceof FileOutputStream) {
                FileOutputStream fos = (FileOutputStream) closeable;
                fos.flush();
                fos.getFD().sync();
            } else if (closeable instanceof RandomAccessFile) {
                RandomAccessFile raf = (RandomAccessFile) closeable;
                raf.getFD().sync();
            }
        } catch (IOException e) {
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

	public static void closeQuietly(FileOutputStream closeable) {
		if (closeable == null) {
			return;
		}

		try {
			closeable.flush();
			closeable.getFD().sync();
		} catch (IOException e) {
		}
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Copies until read returns -1 and closes neither stream, which is left to the caller.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;

		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	public static void closeQuietly(RandomAccessFile closeable) {
		if (closeable == null) {
			return;
		}

		try {
			closeable.getFD().sync();
		} catch (IOException e) {
		}
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}

	/**
	 * mkdirs failure is ignored and the result is always true. The absolute file is used so a bare
	 * relative name still has a parent.
	 */
	private static boolean ensureParentDir(File targetFile) {

		File parentDir = targetFile.getAbsoluteFile().getParentFile();
		parentDir.mkdirs();

		return true;
	}

	private static boolean copyFileSafe(File source, File dest) {

		boolean success = false;

		try {
			success = copyFileContents(source, dest);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return success;
	}

	public static boolean writeStream(InputStream stream, String targetPath) {
		return writeStreamToFile(stream, targetPath);
	}

	public static boolean copyFile(String srcPath, String targetPath) {
		if (srcPath == null || targetPath == null) {
			return false;
		}

		File source = new File(srcPath);
		File target = new File(targetPath);

		return copyFileSafe(source, target);
	}

	/**
	 * Empties the directory but keeps the directory itself, and a missing path or plain file does
	 * nothing. Subdirectories are emptied before their own delete, since File.delete fails on
	 * non-empty directories.
	 */
	private static void deleteRecursively(File file) {
		if (file == null || !file.exists() || !file.isDirectory()) {
			return;
		}

		String[] list = file.list();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			File child = new File(file, list[i]);
			if (child.isFile()) {
				child.delete();
			} else if (child.isDirectory()) {
				deleteRecursively(child);
				child.delete();
			}

		}
	}

	/**
	 * Leaves an empty file at the path, replacing any existing one. A null path does nothing, and
	 * createNewFile errors propagate.
	 */
	public static void createFile(String filepath) throws IOException {
		if (filepath != null) {
			File file = new File(filepath);
			File dir = file.getAbsoluteFile().getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();
		}
	}

	private static boolean copyFileContents(File source, File dest) throws IOException {
		if (source == null || dest == null || !source.exists()) {
			return false;
		}

		String sourcePath = source.getAbsolutePath();
		String destPath = dest.getAbsolutePath();
		// Opening the output would truncate a file copied onto itself before it is read. So a
		// matching absolute path returns true without touching it.
		if (sourcePath.equals(destPath)) {
			return true;
		}

		ensureParentDir(dest);

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);
			copyStream(in, out);
		} finally {
			// Exceptions from copyStream still propagate after both streams are closed, and
			// copyFileSafe turns them into false.
			closeQuietly(out);
			closeQuietly(in);
		}

		return true;
	}

	/**
	 * The caller's stream is always closed here, on success and on failure.
	 */
	private static boolean writeStreamToFile(InputStream stream, String targetPath) {
		if (stream == null || targetPath == null) {
			return false;
		}

		File target = new File(targetPath);
		ensureParentDir(target);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			copyStream(stream, out);
			return true;
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(stream);
		}

		return false;
	}

	public static boolean writeFile(String path, String text) {
		return writeText(path, text);
	}

	private static boolean writeText(String path, String text) {

		if (path == null || text == null) {
			return false;
		}

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(path, false);
			// The file is truncated, then the text is written in the platform default charset.
			fout.write(text.getBytes());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fout);
		}

		return false;
	}

	public static void clearDirectory(String path) {
		if (path == null) {
			return;
		}

		deleteRecursively(new File(path));
	}

	/**
	 * Clears the contents first so a directory can be deleted. For a plain file, clearDirectory
	 * does nothing and only the delete applies.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}

		clearDirectory(path);
		return new File(path).delete();
	}

	public static boolean isReadable(String filePath) {
		if (filePath == null || filePath.length() <= 0) {
			return false;
		}

		File file = new File(filePath);
		return file.exists() && file.canRead();
	}

	public static boolean isReadWritable(String filePath) {
		if (filePath == null || filePath.length() <= 0) {
			return false;
		}

		File file = new File(filePath);
		return file.exists() && file.canRead() && file.canWrite();
	}
}
