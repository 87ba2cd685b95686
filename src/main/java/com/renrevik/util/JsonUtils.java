package com.renrevik.util;

import java.io.File;

public final class JsonUtils {

	private static com.a.a.f gson = null;

	public static com.a.a.f getGson() {
		if (gson == null) {
			gson = new com.a.a.g().a().b();
		}
		return gson;
	}

	public static <T> T readJson(String filePath, Class<T> type) {
		T object = null;

		try {
			boolean isFileExists = new File(filePath).exists();
			if (isFileExists) {
				String str = FileUtils.readFile(filePath);
				object = getGson().a(str, type);
			}
		} catch (Exception e) {
		}

		return object;
	}

}
