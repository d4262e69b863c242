/*
 * Holds static fields open to the whole process, including a Context and a ServiceConnection,
 * along with fixed string constants; the mutable ones keep their values until they are reassigned.
 */
package com.zalratec;

import android.content.Context;
import android.content.ServiceConnection;

public class FinalDate {
	public static Context context;
	public static boolean isFirst;
	public static long tme;
	public static boolean isTrue;
	public static ServiceConnection mConnection;
	public static final String DATABASE_TABLE = "M_COMIC";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String FLAG = "hiapk";
}
