/*
 * Offers start, dialog and stop methods for text, but as written each method body is empty and
 * returns at once.
 */
package com.zalratec.book.util;

import android.content.Context;

public class SpeekUtil {
	private Context context;

	private String appId = "YOUR_APP_ID";


	@SuppressWarnings("unused")
	public SpeekUtil(Context context) {
	}


	public void start(String text) {
	}

	public void showSynDialog(String text) {
	}

	private int type;
	private int post;
	private int flag;

	// 语音合成停止
	public void onStop() {
	}

}
