/*
 * Logs one error with a file-name prefix that has no folder part and checks that the day's log,
 * named prefix, yyyyMMdd and .log, lands in the working folder.
 */
package com.renrevik.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerTest {

	@Test
	public void prefixWithoutSeparatorWritesTheDayLogInTheWorkingFolder() throws Exception {
		// nanoTime keeps the file name from clashing with other runs.
		String prefix = "logger-test-" + System.nanoTime() + "-";
		File log = new File(prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
		try {
			Logger.logError(prefix, "Tag", "content", null);
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Tag content"));
		} finally {
			log.delete();
		}
	}
}
