/*
 * Reads and writes single String, boolean and int values in one private SharedPreferences file
 * named cache_data, opened through the application context on every call. Writers use commit, so
 * the value is stored when they return. Readers supply fixed defaults when a key is absent.
 */
package com.zalratec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.book.ui.ReadApplication;

public class SPUtils {
	/**
	 * 根据key值获取本地数据
	 * 
	 * @param key
	 * @return
	 */
	public static String getLocalDataByKey(String key) {
		SharedPreferences localStore = ReadApplication.getContext().getSharedPreferences("cache_data", Context.MODE_PRIVATE);
		// Null when the key was never stored.
		return localStore.getString(key, null);
	}


	/**
	 * 根据key值获取本地数据
	 *
	 * @param key
	 * @return
	 */
	public static boolean getBooleanDataByKey(String key) {
		SharedPreferences localStore = ReadApplication.getContext().getSharedPreferences("cache_data", Context.MODE_PRIVATE);
		// False when the key is missing.
		return localStore.getBoolean(key, false);
	}

	/**
	 * 根据key值获取本地数据
	 *
	 * @param key
	 * @return
	 */
	public static int getIntDataByKey(String key) {
		SharedPreferences localStore = ReadApplication.getContext().getSharedPreferences("cache_data", Context.MODE_PRIVATE);
		// A missing key yields 30, not 0.
		return localStore.getInt(key, 30);
	}

	/**
	 * set the data
	 *
	 * @param key
	 * @param data
	 */
	public static void setLocalData(String key, String data) {
		SharedPreferences localStore = ReadApplication.getContext().getSharedPreferences("cache_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = localStore.edit();
		editor.putString(key, data);
		// commit writes synchronously on the calling thread; its boolean result is discarded, as
		// in the other two setters.
		editor.commit();
	}

	/**
	 * set the data
	 *
	 * @param key
	 * @param data
	 */
	public static void setBooleanData(String key, boolean data) {
		SharedPreferences localStore = ReadApplication.getContext().getSharedPreferences("cache_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = localStore.edit();
		editor.putBoolean(key, data);
		editor.commit();
	}

	/**
	 * set the data
	 *
	 * @param key
	 * @param data
	 */
	public static void setIntData(String key, int data) {
		SharedPreferences localStore = ReadApplication.getContext().getSharedPreferences("cache_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = localStore.edit();
		editor.putInt(key, data);
		editor.commit();
	}
}
