/*
 * Reads JSON files into objects with one lazily created Gson that only handles fields marked
 * @Expose.
 */
package com.renrevik.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

public final class JsonUtils {

	private static Gson gson = null;

	public static Gson getGson() {
		if (gson == null) {
			gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		}
		return gson;
	}

	public static <T> T readJson(String filePath, Class<T> type) {
		T object = null;

		try {
			boolean isFileExists = new File(filePath).exists();
			if (isFileExists) {
				// A missing file, malformed JSON or any other exception gives null, and an empty
				// file also makes Gson return null.
				object = getGson().fromJson(FileUtils.readFile(filePath), type);
			}
		} catch (Exception e) {
		}

		return object;
	}

}
