package com.zalratec.book.ui;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalratec.BookManager;
import com.zalratec.FinalDate;
import com.zalratec.User;
import com.zalratec.book.helper.BookDB;
import com.zalratec.utils.SPUtils;

import java.util.UUID;

/**
 * The app: loads the user, the catalogue and the shelf, and sets up the image loader.
 */
public class ReadApplication extends Application {

    private static final String USER_ID_KEY = "user_id";

    private static Context mContext;

    /** This installation's id, made at its first start and sent to the server as userid. */
    public static String mUserId;

    /** The downloaded and bundled books' table. */
    public static BookDB mBookDB;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mUserId = SPUtils.getLocalDataByKey(USER_ID_KEY);
        if (mUserId == null) {
            mUserId = UUID.randomUUID().toString();
            SPUtils.setLocalData(USER_ID_KEY, mUserId);
        }
        mBookDB = new BookDB(this, FinalDate.DATABASE_TABLE);
        User.initUser();
        BookManager.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return mContext;
    }
}
