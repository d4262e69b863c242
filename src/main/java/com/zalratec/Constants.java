/*
 * Groups app-wide string constants: a server URL, a book-file URL prefix, folder names, and the
 * Bundle key names in BundleKey.
 */
package com.zalratec;

public class Constants {
    /**
     * The app's server: the stand-in in stubs/server listens here.
     */
    public static final String SERVER_URL = "http://127.0.0.1:8765/";

    public static final String BOOK_URL_HEAD = "http://203.0.113.10/txts/";

    public static final String APP_CACH_DATA_FOLDER = "CACH_UNIVS";
    
    public static final String APP_FOLDER = "CN_UNIVS";

    /**
	 * 此类定义了Bundle的键
	 */
	public final static class BundleKey {
		/**
		 * Key names used when putting values into and reading them from Android Bundles.
		 */
		public static final String PAGE_TAG_ID = "PAGE_TAG_ID";
		public static final String SPECIAL_LIST = "SPECIAL_LIST";
	}

    
}
