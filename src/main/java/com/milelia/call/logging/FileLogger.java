/*
 * Writes tagged messages to logcat at warning level and, under a separate flag, appends
 * timestamped lines to a file inside the app's files directory. Each flag has its own setter, and
 * both start off. Before each file write, a file over the size limit is deleted and then
 * recreated, so the log starts over empty instead of rotating.
 */
package com.milelia.call.logging;

import android.content.Context;
import android.util.Log;

import com.milelia.call.text.StringDecoder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileLogger {

	/**
	 * 512 * 1024 = 524288 bytes, so a file one byte larger is deleted on the next write.
	 */
	private static final long MAX_FILE_SIZE = 512 * 1024;

	private static final String DECODED_TEXT = StringDecoder.decode(
			""); 

	private String logPath;

	private File logFile;

	private boolean fileLoggingEnabled;

	private boolean logcatEnabled;

	public FileLogger(final Context context) {
		logPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + StringDecoder.decode("");
		logFile = new File(logPath);
		fileLoggingEnabled = false;
	}

	private void deleteIfOversized() {
		if (logFile.exists() && logFile.length() > MAX_FILE_SIZE) {
			logFile.delete();
		}
	}

	private void ensureLogFile() {
		if (!logFile.exists()) {
			try {
				// A failed create is swallowed; the FileWriter that follows then creates the file
				// itself or throws, and that line is lost.
				logFile.getParentFile().mkdirs();
				logFile.createNewFile();
			} catch (IOException e) {
			}
		}
	}

	private String timestamp() {
		final SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(""));
		return sdf.format(Calendar.getInstance().getTime());
	}

	public File getLogFile() {
		return logFile;
	}

	/**
	 * Keeps logPath and logFile on the same file, because size checks use logFile while writes
	 * open logPath.
	 */
	public void setLogFile(File logFile) {
		this.logPath = logFile.getAbsolutePath();
		this.logFile = logFile;
	}

	public void log(final String tag, final String msg) {
		if (logcatEnabled) {
			Log.w(tag, msg);
		}
		if (fileLoggingEnabled) {
			deleteIfOversized();
			ensureLogFile();
			String message = null == msg ? StringDecoder.decode("") : msg;
			final StringBuilder sb = new StringBuilder();
			sb.append(timestamp());
			sb.append(StringDecoder.decode("")); 
			sb.append(tag);
			sb.append(StringDecoder.decode(""));
			sb.append("");
			sb.append(StringDecoder.decode(""));
			sb.append(message);
			String output = sb.toString();
			FileWriter fw;
			try {
				// Opened in append mode and closed on each call, so no handle stays open between
				// messages.
				fw = new FileWriter(logPath, true);
				fw.write(output + StringDecoder.decode(""));
				fw.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void setFileLoggingEnabled(final boolean fileLoggingEnabled) {
		this.fileLoggingEnabled = fileLoggingEnabled;
	}

	public void setLogcatEnabled(final boolean logcatEnabled) {
		this.logcatEnabled = logcatEnabled;
	}
}
