/*
 * Appends exception stack traces to a text file at the root of external storage when debug mode is
 * on. It can also report whether that file exists and read it back as one string.
 */
package com.soltato.reader.util;

import android.os.Environment;

import com.soltato.reader.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Log error
 */
public class LogUtils {

	/**
	 * Append the stack trace to the log file when debug mode is on
	 */
	public static void logException(Throwable throwable) {
		// With debug mode off, nothing is written and the file is not touched.
		if (!AppSettings.isDebugMode())
			return;

		OutputStream out = null;
		try {
			// The true flag opens the file in append mode, so traces build up across calls.
			PrintWriter writer = new PrintWriter(new FileWriter(logFile(), true));
			throwable.printStackTrace(writer);
			
			writer.flush();
			writer.close();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Check existence of log file
	 */
	public static boolean logFileExists() {
		return logFile().exists();
	}
	
	/**
	 * Read log
	 */
	public static String readLog() {
		// Stays empty if the file is missing or cannot be read.
		String data = "";
		try {
			InputStream in = new FileInputStream(logFile());
			data = StreamUtils.readString(in);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Log file
	 */
	private static File logFile() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/reader-logs.txt");
	}
}
