package com.zalratec.base;

import android.app.Activity;

/**
 * Base of the app's screens that need no fragments (SplashActivity, ComicDetailsActivity).
 */
public class BaseActivity extends Activity {
}
