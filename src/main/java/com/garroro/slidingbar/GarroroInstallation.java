package com.garroro.slidingbar;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/*
 * The installation id: a random id made on the first start and kept in a file
 * under the context's files dir, so every later call and start reads the same one.
 */
public class GarroroInstallation {
	private static final String INSTALLATION = "GARRORO_INSTALLATION";

	public synchronized String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				GarroroOptIn.writeFile(installation, UUID.randomUUID().toString());
			}
			return readInstallationFile(installation);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}
}
