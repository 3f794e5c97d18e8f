/*
 * Returns an identifier for this installation. A non-null value passed in comes back unchanged;
 * otherwise the method uses a random UUID kept in the INSTALLATION file of the app's files
 * directory, written on first use and read back on later calls. The method is synchronized, so
 * within one process two first calls cannot both write the file. I/O errors are rethrown as
 * RuntimeException.
 */
package com.selnovan.thumei.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
	public synchronized static String getInstallationId(Context context, String installationId) {
		if (installationId == null) {
			File installation = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if (!installation.exists()) writeRandomUuid(installation);
				installationId = readFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return installationId;
	}

	private static String readFile(File file) throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// The file holds the UUID text with no line break, so the string read back matches what
		// was written.
		return new String(bytes);
	}

	private static void writeRandomUuid(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(UUID.randomUUID().toString().getBytes());
		out.close();
	}
}
