/*
 * Holds two absolute paths under external storage, fixed when the class loads; AppUtils writes
 * share images under qrDir.
 */
package com.selnovan.thumei.util;

import android.os.Environment;

public class StoragePaths {
	public final static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/onlineplayer/download";

	public final static String qrDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/meihu/qr";
}
