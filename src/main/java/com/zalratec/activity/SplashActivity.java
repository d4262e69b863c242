/*
 * Shows a splash image that fades in over 1.5 seconds. On first run, or until the import
 * completes, it also copies the bundled default books from raw resources into a public
 * Downloads/Cloud folder, adds them to the BookManager shelf, and records every .ibs file there as
 * a type 2 row in M_COMIC. Two flags gate the move to StartActivity: one is set when the fade
 * ends, the other when the import ends. Each of those events sends a message to the handler, and
 * the handler starts StartActivity only once both flags are set. The flag stored in the "mark"
 * preferences lets later launches skip the import.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lorrivo.comic.R;
import com.zalratec.BookManager;
import com.zalratec.FinalDate;
import com.zalratec.base.BaseActivity;
import com.zalratec.book.ui.ReadApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * The two gates for leaving the splash. isImported is set from preferences or by the import
     * task, and isFadeEnded is set by the animation listener. Both are read only on the main
     * thread, in the handler.
     */
    private boolean isImported, isFadeEnded;
    private Animation mAnimation;
    private ImageView mImageView;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private List<PackageInfo> mPackageInfos;
    /**
     * Preference key in the "mark" file. It is set to true only after the books are copied and the
     * database rows are written.
     */
    private final String KEY_INIT = "isInit_v2";
    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loading);

        mImageView = (ImageView) findViewById(R.id.loding_im);
        mAnimation = new AlphaAnimation(0.1f, 1.0f);
        mAnimation.setDuration(1500);
        mImageView.startAnimation(mAnimation);

        // isImported() also loads mSharedPreferences, which AsyncSetApprove uses to store the
        // flag when it finishes.
        if (!isImported()) {
            new AsyncSetApprove().execute();
            isImported = false;
        } else {
            isImported = true;
        }
        // StartActivity opens only when the fade has ended (isFadeEnded) and the import is done
        // (isImported). Each event sends message 1, and the first one handled with both set
        // starts it.
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isFadeEnded = true;
                handler.sendEmptyMessage(1);
            }
        });
    }

    private boolean isImported() {
        mSharedPreferences = getSharedPreferences("mark", MODE_PRIVATE);
        isImported = mSharedPreferences.getBoolean(KEY_INIT, false);
        return isImported;
    }

    /**
     * The message number is not read. Each message re-checks both flags, and the start finishes the
     * splash, so only the first message that finds both set starts StartActivity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example, if the fade ends first, that message finds isImported false and does
            // nothing. The task's later message then finds both flags set and starts
            // StartActivity. Any message handled after that sees isFinishing() and is ignored.
            if (isImported && isFadeEnded && !isFinishing()) {
                startActivity(new Intent(SplashActivity.this, StartActivity.class));
                finish();
            }
        }
    };

    //初始化导入免费书籍
    class AsyncSetApprove extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // 得到文件要存放的位置
            File path = Environment.getExternalStoragePublicDirectory("/REReader/Downloads/Cloud/");
            // If the folder exists and the shelf is empty, the folder is wiped and the books are
            // reset before the copy. If the shelf has books, the folder is kept, and the default
            // files are overwritten in place because FileOutputStream truncates.
            if (path.exists()) {
                if(BookManager.getInstance().getBookShelfList().size() == 0){
                    delete(path);
                    path.mkdirs();
                    BookManager.getInstance().deleteAllBook();
                }
            } else {
                // If the folder cannot be created, the task ends before the flag is stored, so the
                // flag stays unset and the next start tries again.
                if (!path.mkdirs()) {
                    Log.e(TAG, "Unable to create directory: "+ path.getAbsolutePath());
                    return null;
                }
                BookManager.getInstance().deleteAllBook();
            }
            // The two arrays are paired by index, so names needs at least as many entries as ids.
            // A missing name throws inside the try, and that book is left off the shelf even
            // though its file was written.
            String[] ids = getResources().getStringArray(R.array.bookid);
            String[] names = getResources().getStringArray(R.array.bookname);
            for (int i = 0; i < ids.length; i++) {
                try {
                    // 利用inputstream读取raw里面的文件，并且生成到物理路径里面
                    FileOutputStream outStream = new FileOutputStream(path + "/"+ ids[i] + ".ibs");
                    // raw resources of the default books have consecutive ids
                    int resId = R.raw.book0 + i;
                    BufferedInputStream inStream = new BufferedInputStream(getResources().openRawResource(resId));
                    BufferedOutputStream outputStream = new BufferedOutputStream(outStream);
                    byte[] buff = new byte[2048];
                    int hasRead;
                    // Copies the resource in 2048-byte chunks until read returns -1. Only the
                    // hasRead bytes of each chunk are written.
                    while ((hasRead = inStream.read(buff)) != -1) {
                        outputStream.write(buff, 0, hasRead);
                    }
                    outputStream.flush();
                    inStream.close();
                    outputStream.close();
                    BookManager.getInstance().addDefaultShelfBook(ids[i], names[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            BookManager.getInstance().flush();

            // 缓存中悬起列表
            ArrayList<HashMap<String, String>> insertList = new ArrayList<HashMap<String, String>>();

            File[] files = path.listFiles();
            for (File file : files) {
                // Keeps regular files whose path contains ".ibs" anywhere. Files left from earlier
                // runs are included along with the ones just copied.
                if (!file.isFile() || file.toString().contains(".ibs") == false)
                    continue;
                HashMap<String, String> insertMap = new HashMap<String, String>();

                insertMap.put("parent", file.getParent());
                insertMap.put("path", file.toString());
                insertList.add(insertMap);
            }

            SQLiteDatabase db = ReadApplication.mBookDB.getWritableDatabase();
            // Clears all earlier type 2 rows first, so a repeated import replaces the rows instead
            // of adding duplicates.
            db.delete("M_COMIC", "type='2'", null);//where type is 2
            for (int i = 0; i < insertList.size(); i++) {
                try {
                    if (insertList.get(i) != null) {
                        String parent = insertList.get(i).get("parent");
                        String filePath = insertList.get(i).get("path");
                        // Only parent and path are bound. The row gets type 2, now 0 and a null
                        // ready.
                        String insertSQL = "insert into M_COMIC"
                                + " (parent,path, type,now,ready) values(?,?,"
                                + 2 + ","+ 0 +",null"+ ");";
                        db.execSQL(insertSQL, new Object[]{parent, filePath});
                    }
                } catch (SQLException e) {
                    Log.e("db", "setApprove SQLException", e);
                } catch (Exception e) {
                    Log.e("db", "setApprove Exception", e);
                }
            }
            db.close();

            // The flag is written only after the database work, with a synchronous commit, which
            // is acceptable here because this runs on the background thread.
            mSharedPreferences.edit().putBoolean(KEY_INIT, true).commit();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread even when doInBackground returned early. isImported is then
            // true for this session only, so the splash still moves on even though the stored flag
            // was not set.
            isImported = true;
            handler.sendEmptyMessage(1);
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes depth-first, children before the directory, because File.delete cannot remove a
     * directory that still has entries. Return values are ignored.
     */
    private void delete(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                file.delete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Goes through the installed packages, skipping those with the FLAG_SYSTEM bit. At each
     * non-system package it sets FinalDate.isTrue to false, unless the package name matches, in
     * which case it sets it to true and stops. With no non-system packages the value is left
     * unchanged.
     */
    private void getInfo(){
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        mPackageInfos = getApplicationContext().getPackageManager().getInstalledPackages(0);
        int count = mPackageInfos.size();
        for (int i = 0; i < count; i++) {
            PackageInfo pinfo = mPackageInfos.get(i);
            ApplicationInfo aInfo = pinfo.applicationInfo;
            if((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0){

            }else{
                Log.i(TAG,"page:"+pinfo.applicationInfo.packageName);
                if(pinfo.applicationInfo.packageName.equals("com.snda.tts.service")){
                    FinalDate.isTrue = true;
                    break;
                }else{
                    FinalDate.isTrue = false;
                }
            }
        }
    }
}
