/*
 * Holds the reader's membership, download, sign-in and login state in static fields mirrored in
 * the private preferences file user_config. initUser loads the fields and, for monthly members,
 * resets the download count when the calendar month has moved on. Each flush method writes one
 * group of fields back with a synchronous commit. flushMouth writes and then calls initUser, so
 * derived values such as COUNT_OF_FREE follow the new membership type.
 */
package com.zalratec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalratec.book.ui.ReadApplication;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class User {

	public static int TYPE_OF_MOUTH;
	public static int COUNT_OF_DOWNLOAD;
	public static int COUNT_OF_FREE;
	/**
	 * Holds a month index, year * 12 + month, not a day; it is -1 when nothing has been stored.
	 */
	public static int LAST_MOUTH_DAY;
	
	public static int SIGN_COUNT = 0;
	public static int SIGN_LAST_DAY;
	
	public static boolean IS_INIT = false;
	public static boolean IS_MOUTH_USER = false;
	public static boolean IS_BUY_NEW;
	
	public static String PHONE_NUMBER;
	
	private static final String MOUTH_KEY = "mouth_user";
	private static final String LOGIN_KEY = "islogin";
	private static final String MOUTH_LAST_KEY = "mouth_last_count";
	private static final String MOUTH_COUNT_KEY = "mouth_dl_count";
	private static final String MOUTH_TYPE_KEY = "mouth_type";
	private static final String NEW_GIFT_KEY = "new_gift_day";
	private static final String SIGN_KEY = "sign_count";
	private static final String SIGN_DAY_LAST_KEY = "sign_day";
	private static final String ACCOUNT_KEY = "user_account";
	private static final String PASSWORD_KEY = "user_password";
	
	public static String registerAccount;
	public static String registerPassword;
	
	public static final int COUNT_OF_TYPE_1 = 10;
	public static final int PRICE_OF_TYPE_1 = 10;
	
	public static final int COUNT_OF_TYPE_2 = 15;
	public static final int PRICE_OF_TYPE_2 = 15;
	
	public static final int COUNT_OF_TYPE_3 = 20;
	public static final int PRICE_OF_TYPE_3 = 20;
	
	public static final int COUNT_OF_TYPE_4 = 30;
	public static final int PRICE_OF_TYPE_4 = 30;
	
	public static boolean isLogin = false;
	public static boolean inGuide = false;
	public static boolean needShowMouth = true;
	
	public static String SIGN_URL;
	
	public static void initUser() {

		SharedPreferences mPref = ReadApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		
		User.IS_MOUTH_USER = mPref.getBoolean(MOUTH_KEY, false);
		
		// Monthly fields are read only for members; for other users they keep whatever values they
		// already had.
		if (IS_MOUTH_USER) {
			
			TYPE_OF_MOUTH = mPref.getInt(MOUTH_TYPE_KEY, 1);
			COUNT_OF_DOWNLOAD = mPref.getInt(MOUTH_COUNT_KEY, 0);
			LAST_MOUTH_DAY = mPref.getInt(MOUTH_LAST_KEY, -1);
			
			// A missing type reads as 1, and any type other than 1, 2 or 3 gets the type-4
			// allowance: type 1 gives 10 free downloads, type 7 gives 30.
			if (TYPE_OF_MOUTH == 1) {
				COUNT_OF_FREE = COUNT_OF_TYPE_1;
			} else if (TYPE_OF_MOUTH == 2) {
				COUNT_OF_FREE = COUNT_OF_TYPE_2;
			} else if (TYPE_OF_MOUTH == 3) {
				COUNT_OF_FREE = COUNT_OF_TYPE_3;
			} else {
				COUNT_OF_FREE = COUNT_OF_TYPE_4;
			}
			
			GregorianCalendar calendar = new GregorianCalendar();
			
			// Month counter; the download count is reset when a new month starts
			int currentYearAndMouth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
			
			// Calendar.MONTH runs 0 to 11, so December of year Y gives Y * 12 + 11 and the next
			// January gives (Y + 1) * 12, exactly one more, which keeps this comparison correct
			// across year ends; the -1 default makes the first check always reset.
			if (currentYearAndMouth > LAST_MOUTH_DAY) {
				
				LAST_MOUTH_DAY = currentYearAndMouth;
				
				COUNT_OF_DOWNLOAD = 0;
				
				// Storing both the month and the zeroed count keeps a restart within the same
				// month from resetting again.
				Editor editor = mPref.edit();
				editor.putInt(MOUTH_LAST_KEY, currentYearAndMouth);
				editor.putInt(MOUTH_COUNT_KEY, COUNT_OF_DOWNLOAD);
				editor.commit();
			}
		}
		
		needShowMouth = !IS_MOUTH_USER;
		
		SIGN_COUNT = mPref.getInt(SIGN_KEY, 0);
		SIGN_LAST_DAY = mPref.getInt(SIGN_DAY_LAST_KEY, 0);
		
		isLogin = mPref.getBoolean(LOGIN_KEY, false);
		// Account and password read as null when never saved.
		registerAccount = mPref.getString(ACCOUNT_KEY, null);
		registerPassword = mPref.getString(PASSWORD_KEY, null);
	}
	
	public static void flushLogin() {
		
		SharedPreferences mPref = ReadApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		
	    Editor editor = mPref.edit();
		// commit writes synchronously; a null account or password removes its key, which initUser
		// then reads back as null.
		editor.putBoolean(LOGIN_KEY, isLogin);
		editor.putString(ACCOUNT_KEY, registerAccount);
		editor.putString(PASSWORD_KEY, registerPassword);
		editor.commit();
	}
	
	public static void flushMouth(boolean isMouth) {

		SharedPreferences mPref = ReadApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		
		Editor editor = mPref.edit();
		// TYPE_OF_MOUTH must be set before this call, since its current value is what gets stored.
		editor.putBoolean(MOUTH_KEY, isMouth);
		editor.putInt(MOUTH_TYPE_KEY, TYPE_OF_MOUTH);
		editor.commit();
		
		// Reloading makes COUNT_OF_FREE, the month check and needShowMouth match the flag just
		// stored.
		initUser();
	}

	public static void flushDownLoadCount() {

		SharedPreferences mPref = ReadApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		
		Editor editor = mPref.edit();
		// Stores whatever COUNT_OF_DOWNLOAD holds, so it must be updated before this call.
		editor.putInt(MOUTH_COUNT_KEY, COUNT_OF_DOWNLOAD);
		editor.commit();
	}
	
	public static void flushNewGift(boolean buy) {
		
		IS_BUY_NEW = buy;
		
		SharedPreferences mPref = ReadApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		
		Editor editor = mPref.edit();
		editor.putBoolean(NEW_GIFT_KEY, buy);
		editor.commit();
	}
	
	public static void flushSign() {

		SharedPreferences mPref = ReadApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		
		Editor editor = mPref.edit();
		// Only the count is written; the sign day is stored separately by setSignDay.
		editor.putInt(SIGN_KEY, SIGN_COUNT);
		editor.commit();
	}
	
	public static void setSignDay() {
		
		// Day of year, 1 to 366, with no year part.
		SIGN_LAST_DAY = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		SharedPreferences mPref = ReadApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		
		Editor editor = mPref.edit();
		editor.putInt(SIGN_DAY_LAST_KEY, SIGN_LAST_DAY);
		editor.commit();
	}
}
