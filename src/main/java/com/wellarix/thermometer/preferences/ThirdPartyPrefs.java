/*
 * Keeps three third-party account ids as strings in one private preferences file, with a save and
 * a get method for each id and a clearAll that empties the whole file.
 */
package com.wellarix.thermometer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ThirdPartyPrefs extends PreferenceStore {
	private static String sinaIdKey = "sinaid";
	private static String wechatIdKey = "wechatid";
	private static String qqIdKey = "qqid";
	
	private static String prefsName = "third_party_state";
	/**
	 * Each call fetches the file again; the platform returns the same shared instance for a given
	 * name, so saves and reads see one another.
	 */
	private static SharedPreferences prefs(Context context){
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	/**
	 * commit() writes to disk on the caller's thread before returning.
	 */
	public static void saveQqId(Context context, String qqId) {
		prefs(context).edit().putString(qqIdKey, qqId).commit();
	}
	
	public static void saveSinaId(Context context, String sinaId) {
		prefs(context).edit().putString(sinaIdKey, sinaId).commit();
	}
	
	public static void saveWechatId(Context context, String wechatId) {
		prefs(context).edit().putString(wechatIdKey, wechatId).commit();
	}
	
	public static void clearAll(Context context) {
		prefs(context).edit().clear().commit();
	}
	
	/**
	 * Returns an empty string, not null, when no id was saved.
	 */
	public static String getQqId(Context context) {
		SharedPreferences prefs = prefs(context);
		return prefs.getString(qqIdKey, "");
	}
	
	public static String getSinaId(Context context) {
		SharedPreferences prefs = prefs(context);
		return prefs.getString(sinaIdKey, "");
	}
	
	public static String getWechatId(Context context) {
		SharedPreferences prefs = prefs(context);
		return prefs.getString(wechatIdKey, "");
	}
}
