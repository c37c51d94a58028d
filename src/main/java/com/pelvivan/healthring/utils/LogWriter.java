/*
 * Appends to a file, creating its parent folders first. Each print writes one line: the time to
 * the millisecond, the class's simple name and the message.
 */
package com.pelvivan.healthring.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends time-stamped lines to a log file.
 */
public class LogWriter {

	private final Writer writer;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private LogWriter(File file) throws IOException {
		file.getParentFile().mkdirs();
		writer = new FileWriter(file, true);
	}

	public static LogWriter open(String path) throws IOException {
		return new LogWriter(new File(path));
	}

	/**
	 * Synchronized, so lines from several threads do not interleave and the formatter serves one
	 * thread at a time. Each line is flushed at once.
	 */
	public synchronized void print(Class<?> cls, String msg) throws IOException {
		writer.write(timeFormat.format(new Date()) + " " + cls.getSimpleName() + ": " + msg + "\n");
		writer.flush();
	}
}
