/*
 * Holds one CacheRecord in memory and mirrors it to a JSON file named DBPersistence inside the
 * given directory, which must end with a separator.
 */
package com.renrevik.prefs;

import com.renrevik.util.FileUtils;
import com.renrevik.util.JsonUtils;

import java.io.File;

public final class CachePersistence {
	private File file;
	private String filePath;

	private long lastModified = -1;

	private CacheRecord record;

	public CachePersistence(String cacheDir) {
		filePath = cacheDir + "DBPersistence";
		file = new File(filePath);
	}

	public final void load() {
		// Reloads only when the file exists and is newer than the last load; the initial -1 lets
		// the first load through.
		if (!file.exists() || file.lastModified() <= lastModified) {
			return;
		}
		lastModified = file.lastModified();
		record = JsonUtils.readJson(filePath, CacheRecord.class);
	}

	public final void save()
	{
		// Any failure while writing is silently ignored.
		try {
			String json = JsonUtils.getGson().toJson(record);
			File f = new File(filePath);
			if (!f.exists()) {
				FileUtils.createFile(filePath);
			}
			FileUtils.writeFile(filePath,json);
		} catch (Exception e) {
		}
	}

	public final CacheRecord getRecord() {
		if (record == null) {
			record = new CacheRecord();
		}
		return record;
	}
}
