/*
 * Finishes every non-null activity registered in MangerActivitys, empties that list and then ends
 * the process with System.exit(0). onClick lets the class act as a dialog button listener, and
 * exit() runs the same steps when called directly.
 */
package com.zalratec.book.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class Exit implements DialogInterface.OnClickListener {

	private Context mContext;

	public Exit(Context context) {
		this.mContext = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < MangerActivitys.activities.size(); i++) {
			Activity activity = (Activity) MangerActivitys.activities.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
		MangerActivitys.activities.clear();
		System.exit(0);
	}

	public void exit() {
		for (int i = 0; i < MangerActivitys.activities.size(); i++) {
			Activity activity = (Activity) MangerActivitys.activities.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
		MangerActivitys.activities.clear();
		System.exit(0);
	}
}
