/*
 * Copies one file's bytes into another through NIO channels, creating the target when it is
 * missing.
 */
package com.soltato.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File utilities.
 */
public class FileUtils {

	/**
	 * Copy file
	 */
	@SuppressWarnings("resource")
	public static void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
		if (!dst.exists())
			dst.createNewFile();

		try {
			inChannel = new FileInputStream(src).getChannel();
			// FileOutputStream opens without append, so an existing target is truncated before the
			// copy.
			outChannel = new FileOutputStream(dst).getChannel();
			// Transfers the whole source, from position 0 for its full size, in one call.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		}
		finally {
			if (inChannel != null) inChannel.close();
			if (outChannel != null) outChannel.close();
		}
	}
}
