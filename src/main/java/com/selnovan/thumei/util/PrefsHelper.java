/*
 * Wraps one private SharedPreferences file named "humei_share" with typed getters, setters and
 * named flags. init must run before any other call, since every method uses the prefs field it
 * sets. Each write commits synchronously, so the value is on disk when the method returns.
 */
package com.selnovan.thumei.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnovan.thumei.Application.DuskyApplication;

public class PrefsHelper {
	static SharedPreferences prefs;

	public static void init() {
		prefs = DuskyApplication.getInstance().getSharedPreferences("humei_share", Context.MODE_PRIVATE);
	}

	public static void putInt(String key, int value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * Missing keys give -1 here, "" from getString and true from getBoolean.
	 */
	public static int getInt(String key) {
		return prefs.getInt(key, -1);
	}

	public static String getString(String key) {
		return prefs.getString(key, "");
	}

	public static boolean getBoolean(String key) {
		return prefs.getBoolean(key, true);
	}

	/**
	 * The named flags have their own defaults: reset, login and privacy default to false, and
	 * nowifi and nowifitip default to true.
	 */
	public static boolean isReset() {
		return prefs.getBoolean("reset", false);
	}

	public static void setReset(boolean ismanualreset) {
		putBoolean("reset", ismanualreset);
	}

	public static boolean isLogin() {
		return prefs.getBoolean("login", false);
	}

	public static void setLogin(boolean islogin) {
		putBoolean("login", islogin);
	}

	public static boolean isNoWifi() {
		return prefs.getBoolean("nowifi", true);
	}

	public static void setNoWifi(boolean isnowifi) {
		putBoolean("nowifi", isnowifi);
	}

	public static boolean isNoWifiTip() {
		return prefs.getBoolean("nowifitip", true);
	}

	public static void setNoWifiTip(boolean isnowifitip) {
		putBoolean("nowifitip", isnowifitip);
	}


    public static boolean isPrivacyAccepted() {
        return prefs.getBoolean("privacy", false);
    }

    public static void setPrivacyAccepted(boolean accepted) {
        putBoolean("privacy", accepted);
    }

}
