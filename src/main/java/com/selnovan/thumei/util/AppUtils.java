/*
 * Gathers app-wide helpers: a reused toast, package version and manifest channel lookups, an
 * encrypted POST request builder, duration and size formatting, and measuring and clearing the
 * image disk cache. buildSignedRequest combines the version and channel lookups with
 * AesUtils.encrypt, so each request body carries those fields inside one hex string. getCacheSize
 * and clearCache both work on the image_manager_disk_cache folder in the cache directory.
 * clearCache first asks Glide to clear its disk cache, then deletes that folder tree itself.
 */
package com.selnovan.thumei.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.Application.DuskyApplication;
import com.selnovan.thumei.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	/**
	 * One Toast is kept and its text replaced, so rapid calls update the visible message instead
	 * of queueing new toasts.
	 */
	private static Toast toast = null;
	public static int displayHeight;
	public static int displayWidth;

	public static void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(DuskyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();

	}
	/**
	 * Measuring with UNSPECIFIED in both directions lets the view report its natural size through
	 * getMeasuredWidth and getMeasuredHeight.
	 */
	public static void measureUnspecified(final View view) {
		int w, h;
		w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
	}
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * Reads the "humei" meta-data of NewHomePageActivity's manifest entry. Any exception,
	 * including a missing meta-data bundle, leaves the result as "". A bundle without that key
	 * gives null from getString.
	 */
	public static String getMetaChannel(Context context) {
		String channel = "";
		try {
			ComponentName componentName = new ComponentName(context, NewHomePageActivity.class);
			ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
			channel = activityInfo.metaData.getString("humei");
		} catch (Exception e) {
		}
		return channel;
	}

	/**
	 * Returns null when the lookup throws, so the version getters above depend on it succeeding.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}

	// 所有请求都需要写版本号和渠道号
	public static Request buildSignedRequest(Context context, String url, Map<String, String> extraParams) {
		// Extra parameters are put after v, q and appname, so an extra with one of those keys
		// replaces the built-in value.
		JSONObject paramsjson = new JSONObject();
		try {
			paramsjson.put("v", String.valueOf(AppUtils.getVersionCode(context)));
			paramsjson.put("q", AppUtils.getMetaChannel(context));
			paramsjson.put("appname", context.getString(R.string.app_name));
			if (extraParams != null)
				for (String key : extraParams.keySet()) {
					paramsjson.put(key, extraParams.get(key));
				}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String encryptedParams = null;
		try {
			encryptedParams = AesUtils.encrypt(paramsjson.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		// The whole JSON object travels as the single form field "msg", as the hex text from
		// AesUtils.encrypt.
		formBuilder.add("msg", encryptedParams);
		Request request = new Request.Builder().url(url).post(formBuilder.build()).build();
		return request;
	}

	/**
	 * Takes milliseconds and drops the sub-second remainder. 3,725,000 ms gives t = 3725, h = 1, m
	 * = 2, s = 5, so "01:02:05"; 125,000 ms has h = 0 and gives "02:05".
	 */
	public static String formatDuration(long duration) {
		int t = (int) (duration / 1000);
		int s = t % 60;
		int m = (t / 60) % 60;
		int h = t / 3600;
		if (h > 0) {
			return String.format("%02d:%02d:%02d", h, m, s);
		} else {
			return String.format("%02d:%02d", m, s);
		}
	}

	/**
	 * Units are powers of 1024, and values above 100 in the chosen unit lose their decimals.
	 * 157,286,400 bytes is 150.0 MB and prints "150 MB", while 1,572,864 bytes prints "1.5 MB".
	 * Zero or negative gives "0.0B", and 512 gives "512 B".
	 */
	public static String formatSize(long contentLen) {
		String fileSize;
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		float tempsize;
		if (contentLen <= 0) {
			fileSize = "0.0B";
		} else if (contentLen >= gb) {
			tempsize = (float) contentLen / gb;
			fileSize = String.format("%.1f GB", tempsize);
		} else if (contentLen >= mb) {
			tempsize = (float) contentLen / mb;
			fileSize = String.format(tempsize > 100 ? "%.0f MB" : "%.1f MB", tempsize);
		} else if (contentLen >= kb) {
			tempsize = (float) contentLen / kb;
			fileSize = String.format(tempsize > 100 ? "%.0f KB" : "%.1f KB", tempsize);
		} else {
			fileSize = String.format("%d B", contentLen);
		}
		return fileSize;
	}

	public static long getCacheSize(Context context) {
		long size = 0;
		try {
			size = calculateDirSize(new File(context.getCacheDir() + "/image_manager_disk_cache"));
			Log.i("vvc", "a的size:" + AppUtils.formatSize(size));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * When dir is missing, listFiles returns null, the loop throws, and the catch returns 0. A
	 * failing subdirectory loses only its own subtree's total.
	 */
	private static long calculateDirSize(File dir) throws Exception {
		long size = 0;
		try {
			final File[] files = dir.listFiles();
			for (final File file : files) {
				if (file.isDirectory()) {
					size += calculateDirSize(file);
				} else {
					size += file.length();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			// ignore, return the size counted so far
		}
		return size;
	}

	public static void clearCache(Context context) {
		clearImageDiskCache(context);
		deleteRecursively(context.getCacheDir() + "/image_manager_disk_cache", true);
	}

	public static void clearImageDiskCache(final Context context) {
		try {
			// Glide's clearDiskCache must not run on the main thread, so from there it runs on a
			// new thread, and this method returns before the clearing ends.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Thread(new Runnable() {
					public void run() {
						com.bumptech.glide.Glide.get(context).clearDiskCache();
					}
				}).start();
			} else {
				com.bumptech.glide.Glide.get(context).clearDiskCache();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works depth first: children are removed before their parent, and a directory is deleted only
	 * if it is empty afterwards. One undeletable file therefore keeps every ancestor directory,
	 * and with deleteCurrentDir false only the contents go.
	 */
	private static void deleteRecursively(String pathName, boolean deleteCurrentDir) {
		if (TextUtils.isEmpty(pathName)) {
			return;
		}
		try {

			File file = new File(pathName);
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				for (File child : children) {
					deleteRecursively(child.getAbsolutePath(), true);
				}
			}

			if (deleteCurrentDir) {
				if (!file.isDirectory()) {
					file.delete();
				} else {
					if (file.listFiles().length == 0) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存分享图片
	 */
	public static File saveShareImage(Bitmap croppedImage, boolean ispic) {
		// 保存这个图片的地方
		String savePhotoPath = StoragePaths.qrDir;
		// The fixed file name means each call replaces the previous share image. The qr directory
		// is not created here; if it does not exist, opening the stream throws
		// FileNotFoundException and nothing is written.
		File imageFile = new File(savePhotoPath, "share.jpg");
		// 如果存在,就先删除
		if (imageFile.exists()) {
			imageFile.delete();
		}
		try {

			FileOutputStream fos = new FileOutputStream(imageFile);
			croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A half-written image is not left to share.
			imageFile.delete();
		} finally {
			// Returning from finally gives the caller the path even when writing failed; no file
			// is there then.
			return imageFile;
		}
	}

}
