/*
 * Shows the user's bookshelf as a grid and handles the shelf's side features. onResume registers
 * for download events and calls initShelfBooks. That method rebuilds the shared mListItem from
 * BookManager's shelf list and appends one sentinel entry at the end. The adapter draws that
 * sentinel as an add tile, and the click listener turns it into dispatchCommand(1, null). Tapping
 * any other tile opens ReadActivity with the book's file path and id. The rest is a chained
 * highlight guide (market, search, sign), a daily sign-in that asks for a phone number once seven
 * sign-ins are reached, and a new-user pay dialog whose success marks three books as paid.
 */
package com.zalratec.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.highlight.HighLight;
import com.highlight.position.OnLeftPosCallback;
import com.highlight.position.OnRightPosCallback;
import com.highlight.position.OnTopPosCallback;
import com.highlight.shape.CircleLightShape;
import com.highlight.shape.RectLightShape;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorrivo.comic.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalratec.BookDownloadManager;
import com.zalratec.BookItem;
import com.zalratec.BookManager;
import com.zalratec.BookShelfItem;
import com.zalratec.DataCollection;
import com.zalratec.LoadingDialog;
import com.zalratec.PayManager;
import com.zalratec.User;
import com.zalratec.activity.ExtraWebActivity;
import com.zalratec.api.ReadApi;
import com.zalratec.base.BaseFragment;
import com.zalratec.book.helper.BookDB;
import com.zalratec.book.helper.MarkHelper;
import com.zalratec.book.ui.ReadActivity;
import com.zalratec.book.ui.ReadApplication;
import com.zalratec.dialog.CustomDialog;
import com.zalratec.dialog.CustomSignDialog;
import com.zalratec.interfaces.PurchaseResultInterface;
import com.zalratec.utils.DisplayUtil;
import com.zalratec.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Registered with BookDownloadManager to rebuild the shelf when a download finishes, and passed to
 * PayManager so purchase results come back through onPurchaseSuccess and onPurchaseFailed.
 */
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, BookDownloadManager.BookDownloadListener, PurchaseResultInterface {
    private static final String TAG = "BookShelfFragment";

    private FragmentActivity mActivity = null;
    private GridView mShelfGrid;
    /**
     * One map per grid tile, shared by the list builders, ShelfAdapter and the click listener.
     * initShelfBooks fills "BookId", "title", "path" and "cover", and the last element is always
     * the sentinel tile.
     */
    private ArrayList<HashMap<String, Object>> mListItem = null;
    /**
     * Scratch map reused by every list builder; each new entry replaces it, so it only ever points
     * at the entry most recently added.
     */
    private HashMap<String, Object> map = null;

    protected ProgressDialog mDialog = null;
    ShelfAdapter mShelfAdapter = null;
    private BookDB mLocalbook;
    private SharedPreferences sp;
    private SharedPreferences.Editor mEditor;
    private MarkHelper mMarkhelper;

    private int post;
    /**
     * Looked up by file name in getLocalDataFromDatabase, where element 0 is used as the cover
     * resource; while it is null every bundled entry gets the default cover.
     */
    private Map<String, Integer[]> map2;
    private boolean mNeedShowGuide;
    private boolean mNeedShowGift;
    /**
     * The one guide overlay currently on screen; each guide step replaces it, and a click handler
     * sets it back to null.
     */
    private HighLight mHighLight;

    private ImageLoader mLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    /**
     * A plain SimpleImageLoadingListener with no overrides, so it adds no behaviour to the image
     * loads that use it.
     */
    private ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();

    private CustomDialog mSignSuccessDialog;
    private CustomSignDialog mSignUploadDialog;
    private CustomDialog mMouthPayDialog;

    View mMenuView;

    @Override
    public void onClick(View v) {
        // The switch has only a default branch, so any click routed to this listener does nothing.
        switch (v.getId()) {
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookshelf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the default book drawable while a cover loads and caches covers in memory and on
        // disk. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
        // each bitmap needs.
        mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_book)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(false)
            .build();
        SharedPreferences config = ReadApplication.getContext().getSharedPreferences("user_config", FragmentActivity.MODE_PRIVATE);
        // The guide flag defaults to true until "guide_shelf" is written to "user_config". The
        // gift flag is simply the inverse of User.IS_BUY_NEW, read once per view creation.
        mNeedShowGuide = config.getBoolean("guide_shelf", true);
        mNeedShowGift = !User.IS_BUY_NEW;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every later handler uses mActivity as its Context, so it has to be set before any click,
        // dialog or guide code runs.
        mActivity = getActivity();
        mShelfGrid = (GridView) findViewById(R.id.bookShelf);
        //初始化本地数据库
        mLocalbook = new BookDB(mActivity, "M_COMIC");
        // Per-book reading state lives in the "book" preferences under keys built from the book
        // path plus a suffix; deleteBookFile clears them.
        sp = mActivity.getSharedPreferences("book", FragmentActivity.MODE_PRIVATE);

        mShelfGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Log.i(TAG, "LongClick Event");
                // Returning true consumes the long press, so no ordinary item click fires after
                // it.
                return true;
            }
        });
        mShelfGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                    long id) {
                try {
                    // The last position is always the sentinel entry appended by initShelfBooks,
                    // so it opens the market command instead of a book.
                    if (position == adapter.getCount() - 1) {
                        dispatchCommand(1, null);
                    } else {
                        String s = (String) mListItem.get(position).get("path");
                        File f = new File(s);
                        // File.length() returns 0 both for an empty file and for a file that does
                        // not exist, so a book whose .ibs file is not on disk also gets the
                        // empty-file toast.
                        if (f.length() == 0) {
                            Toast.makeText(mActivity, "该文件为空文件", Toast.LENGTH_SHORT).show();
                        } else {
                            String bookid = mListItem.get(position).get("BookId").toString();
                            String path = (String) mListItem.get(position).get("path");
                            Intent it = new Intent(mActivity, ReadActivity.class);
                            it.putExtra("path", path);
                            it.putExtra("id", bookid);
                            startActivity(it);

                            // The open is reported only after the reader activity has been
                            // started, and only for non-empty files.
                            DataCollection.uploadOpenBook(bookid);
                        }
                    }
                } catch (SQLException e) {
                    Log.e(TAG, "list.setOnItemClickListener-> SQLException error", e);
                } catch (Exception e) {
                    Log.e(TAG, "list.setOnItemClickListener Exception", e);
                }
            }
        });
    }

    /**
     * Rebuilds the tile list from BookManager. Each book gets the path <Cloud dir>/<id>.ibs, so id
     * "A477" maps to ".../REReader/Downloads/Cloud/A477.ibs". If the directory is missing and
     * cannot be created, it returns with the list and grid untouched.
     */
    public void initShelfBooks() {
        File path = Environment.getExternalStoragePublicDirectory("/REReader/Downloads/Cloud/");
        if (!path.exists()) {
            if (!path.mkdirs())
                return;
        }
        // The existing list is cleared rather than replaced, because the adapter reads mListItem
        // on every call and a plain notify must see the new contents.
        if (mListItem == null) {
            mListItem = new ArrayList<HashMap<String, Object>>();
        } else {
            mListItem.clear();
        }

        ArrayList<BookShelfItem> books = BookManager.getInstance().getBookShelfList();
        for (int i = 0; i < books.size(); i++) {
            map = new HashMap<String, Object>();
            BookShelfItem book = books.get(i);
            map.put("BookId", book.getId());
            map.put("title", book.getTitle());
            map.put("path", path.getPath() + "/" + book.getId() + ".ibs");
            map.put("cover", book.getCoverUrl());
            mListItem.add(map);
        }
        // The sentinel carries only "BookId" = "market"; the adapter and click listener recognise
        // it by position, not by this key.
        map = new HashMap<String, Object>();
        map.put("BookId", "market");
        mListItem.add(map);
        // The adapter is created and attached once; later rebuilds only notify it.
        if (mShelfAdapter == null) {
            mShelfAdapter = new ShelfAdapter();
            mShelfGrid.setAdapter(mShelfAdapter);
        } else {
            mShelfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds tiles from the .ibs files in the download directory. A name counts if its path
     * contains ".ibs" anywhere. The id is the file name minus its last four characters, so
     * "A477.ibs" gives "A477". These entries carry only "BookId", "path" and "com" = "1".
     */
    private void getLocalData() {
        File dir = Environment.getExternalStoragePublicDirectory("/REReader/Downloads/Cloud/");
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                return;
            }
        }
        ArrayList<HashMap<String, String>> lstFile = new ArrayList<HashMap<String, String>>();
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile() && file.toString().contains(".ibs")) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("path", file.toString());
                lstFile.add(map);
            }
        }
        if (mListItem == null) {
            mListItem = new ArrayList<HashMap<String, Object>>();
        }
        mListItem.clear();
        for (int i = 0; i < lstFile.size(); i++) {

            map = new HashMap<String, Object>();
            File file = new File(lstFile.get(i).get("path"));
            String bookId = file.getName().substring(0, file.getName().length() - 4);
            map.put("BookId", bookId);
            map.put("path", file.getPath());
            map.put("com", "1");
            mListItem.add(map);

        }
        if (mShelfAdapter == null) {
            mShelfAdapter = new ShelfAdapter();
            mShelfGrid.setAdapter(mShelfAdapter);
        } else {
            mShelfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds tiles from the local database. Rows with type=2 are listed first and type=1 rows
     * after them. A row's display name comes from the parallel bookid/bookname resource arrays
     * when its file name is found there, otherwise from the shortened file name. The grid always
     * gets a fresh adapter.
     */
    private void getLocalDataFromDatabase() {
        SQLiteDatabase db;
        File file;
        db = mLocalbook.getReadableDatabase();
        String col[] = {"path"};
        Cursor importedCursor;
        Cursor bundledCursor;
        importedCursor = db.query("M_COMIC", col, "type=1", null, null, null, null);
        bundledCursor = db.query("M_COMIC", col, "type=2", null, null, null, null);
        // Both counts are taken before the cursors are read; the loop below relies on them for its
        // bound and for the split between the two kinds of row.
        int importedCount = importedCursor.getCount();
        int bundledCount = bundledCursor.getCount();
        Log.i(TAG, "booklist 1 :" + importedCount);
        Log.i(TAG, "booklist 2 :" + bundledCount);
        // type=2 的记录排在前面，其后为 type=1
        ArrayList<String> paths = new ArrayList<String>();
        while (bundledCursor.moveToNext()) {
            String path = bundledCursor.getString(bundledCursor.getColumnIndex("path"));
            paths.add(path);
        }
        while (importedCursor.moveToNext()) {
            String path = importedCursor.getString(importedCursor.getColumnIndex("path"));
            paths.add(path);
        }
        // All paths are copied out before the database and cursors are closed.
        db.close();
        importedCursor.close();
        bundledCursor.close();

        if (mListItem == null) {
            mListItem = new ArrayList<HashMap<String, Object>>();
        }
        mListItem.clear();
        // The two arrays are read as parallel: bookname[i] is the name for bookid[i], so bookname
        // must be at least as long as bookid.
        String bookid[] = getResources().getStringArray(R.array.bookid);
        String bookname[] = getResources().getStringArray(R.array.bookname);
        Map<String, String[]> maps = new HashMap<String, String[]>();
        String[] info;
        for (int i = 0; i < bookid.length; i++) {
            info = new String[2];
            // Only slot 0 gets a value here. Slot 1 stays null, so in the loop below the author
            // check takes the default branch for every bundled book.
            info[0] = bookname[i];
            maps.put(bookid[i], info);

        }

        // The first bundledCount entries of paths are the type=2 rows, the rest type=1; the index
        // split below relies on that order.
        for (int i = 0; i < importedCount + bundledCount; i++) {
            if (i < bundledCount) {
                file = new File(paths.get(i));
                // Drops the four-character extension and cuts long names to 8 characters plus
                // "...". For example, "ABCDEFGHIJ.ibs" becomes "ABCDEFGH...".
                String shortName = file.getName().substring(0, file.getName().length() - 4);
                if (shortName.length() > 8) {
                    shortName = shortName.substring(0, 8) + "...";
                }
                // The lookup key keeps its extension, so an entry is found only when the bookid
                // resource holds the full file name, such as "X.ibs".
                String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
                String[] bookInfo = maps.get(fileName);
                String author;
                String name;
                if (bookInfo == null || bookInfo[1] == null) {
                    author = "未知";

                } else {
                    author = bookInfo[1];

                }
                if (bookInfo == null || bookInfo[0] == null) {
                    name = shortName;

                } else {
                    name = bookInfo[0];

                }
                map = new HashMap<String, Object>();
                // When map2 is set, it must hold an entry for every bundled file name, because
                // element 0 of that entry is read without a null check.
                map.put("ItemImage", map2 == null ? R.drawable.cover : map2.get(file.getName())[0]);
                map.put("BookName", name != null ? name : shortName);
                map.put("ItemTitle1", "作者：" + author);
                map.put("LastImage", "推荐书目");
                map.put("path", file.getPath());
                // "com" marks the origin of a tile: "0" followed by the file name for bundled
                // rows, and "1" for imported rows.
                map.put("com", "0" + file.getName());
                mListItem.add(map);
                Log.i("hck", "本地" + mListItem.size() + "size");
            } else {
                map = new HashMap<String, Object>();
                file = new File(paths.get(i));
                String shortName = file.getName().substring(0, file.getName().length() - 4);
                if (shortName.length() > 8) {
                    shortName = shortName.substring(0, 8) + "...";
                }
                map.put("ItemImage", R.drawable.cover);
                map.put("BookName", shortName);
                map.put("ItemTitle", shortName);
                map.put("ItemTitle1", "作者：未知");
                map.put("LastImage", "本地导入");
                map.put("path", file.getPath());
                map.put("com", "1");
                mListItem.add(map);
            }
        }
        mShelfAdapter = new ShelfAdapter();
        mShelfGrid.setAdapter(mShelfAdapter);
    }

    /**
     * Removes everything stored for the book at list index post: its M_COMIC rows by path, the
     * three per-path preference keys and its bookmark rows in MarkHelper's "markhelper" table.
     */
    private void deleteBookFile(int post) {
        String s = (String) mListItem.get(post).get("path");

        SQLiteDatabase localdb = mLocalbook.getWritableDatabase();
        try {
            ContentValues content = new ContentValues();
            // These values are applied only to rows that still match path and type=1 when the
            // update runs.
            content.put("now", 0);
            content.put("type", 0);
            content.putNull("ready");
            localdb.delete("M_COMIC", "path=?", new String[] { s });
            localdb.update("M_COMIC", content, "path=? and type=1", new String[] { s });
            mEditor = sp.edit();
            // The keys are the path with a suffix appended, so "/x/A477.ibs" clears
            // "/x/A477.ibsjumpPage", "/x/A477.ibscount" and "/x/A477.ibsbegin".
            mEditor.remove(s + "jumpPage");
            mEditor.remove(s + "count");
            mEditor.remove(s + "begin");
            // commit() writes synchronously, so the keys are gone before the bookmark rows are
            // deleted.
            mEditor.commit();
            mMarkhelper = new MarkHelper(mActivity);
            SQLiteDatabase database = mMarkhelper.getWritableDatabase();
            database.delete("markhelper", "path=?", new String[] { s });
            database.close();
        } catch (SQLException e) {
            Log.e(TAG, "onContextItemSelected-> SQLException error", e);
        } catch (Exception e) {
            Log.e(TAG, "onContextItemSelected-> Exception error", e);
        }
        // Placed after the try, so the database is closed whether the deletes succeeded or an
        // exception was caught.
        localdb.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so download callbacks reach this fragment only
        // between resume and pause.
        BookDownloadManager.getInstance().removeDownloadListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BookDownloadManager.getInstance().addDownloadListener(this);
        // The list is rebuilt on every resume, which also picks up downloads that finished while
        // the listener was removed.
        initShelfBooks();
    }

    /**
     * Grid adapter over mListItem; getItem and getItemId both return the position itself.
     */
    private class ShelfAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListItem.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout itemView;
            // A recycled view is reused as is; both child views are looked up and rebound every
            // time, so no stale cover or title from an earlier position remains.
            if (convertView != null) {
                itemView = (LinearLayout) convertView;
            } else {
                itemView = (LinearLayout) View.inflate(mActivity, R.layout.item_book_shelf, null);
            }

            ImageView cover = (ImageView) itemView.findViewById(R.id.shelf_item_cover);
            TextView title = (TextView) itemView.findViewById(R.id.shelf_item_title);

            // The sentinel tile at the last position always shows the add drawable and a fixed
            // label.
            if (position == getCount() - 1) {
                cover.setImageResource(R.drawable.add_book);
                title.setText("更多小说");
            } else {
                String id = mListItem.get(position).get("BookId").toString();
                String name = mListItem.get(position).get("title").toString();
                Object img = mListItem.get(position).get("cover");
                // The title falls back to the book id when the title is empty.
                if (name != null && name.length() > 0) {
                    title.setText(name);
                } else {
                    title.setText(id);
                }

                if (img != null && img.toString().length() > 0) {
                    mLoader.displayImage(img.toString(), cover, mOptions, animateFirstListener);
                } else {
                    String imageUrl = ImageDownloader.Scheme.ASSETS.wrap("cover/" + id + ".jpg");
                    mLoader.displayImage(imageUrl, cover, mOptions, animateFirstListener);
                }

            }
            return itemView;
        }
    }

    /**
     * Final guide step. It points at the cover of the first grid child, so the grid must already
     * be laid out with at least one child.
     */
    private void showGuideSign() {
        ImageView imageView = new ImageView(mActivity);
        imageView.setImageResource(R.drawable.guide_sign);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // With autoRemove off, the overlay stays until the click callback removes it.
        mHighLight = new HighLight(mActivity)
            .autoRemove(false)
            .addHighLight(mShelfGrid.getChildAt(0).findViewById(R.id.shelf_item_cover),
            imageView, new OnRightPosCallback(DisplayUtil.dip2px(mActivity, 6.0F)) {
            @Override
            public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                super.getPosition(rightMargin, bottomMargin, rectF, marginInfo);
                // Keeps the callback's horizontal placement but moves the hint image to 30 dp
                // below the top of the highlighted cover.
                marginInfo.topMargin = rectF.top + DisplayUtil.dip2px(mActivity, 30.0F);
            }
        }, new RectLightShape())
            .setClickCallback(new HighLight.OnClickCallback() {
            @Override
            public void onClick() {
                mHighLight.remove();
                mHighLight = null;
            }
        });
        mHighLight.show();
    }

    /**
     * First guide step. It circles the activity's tab_host_2 view with a 20 dp radius, places the
     * hint 30 dp above it, and chains to showGuideSearch on click.
     */
    private void showGuideMarket() {
        ImageView imageView = new ImageView(mActivity);
        imageView.setImageResource(R.drawable.guide_market);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHighLight = new HighLight(mActivity)
            .autoRemove(false)
            .addHighLight(mActivity.findViewById(R.id.tab_host_2),
            DisplayUtil.dip2px(mActivity, 20.0F), imageView, new OnTopPosCallback(DisplayUtil.dip2px(mActivity, 30.0F)) {
            @Override
            public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                super.getPosition(rightMargin, bottomMargin, rectF, marginInfo);
                // Shifts the hint left by half its own width so it is centred on the anchor.
                marginInfo.leftMargin -= imageView.getWidth() / 2;
            }
        }, new CircleLightShape())
            .setClickCallback(new HighLight.OnClickCallback() {
            @Override
            public void onClick() {
                // Each guide step removes its overlay and clears the field before opening the
                // next, since mHighLight holds one overlay at a time: market, then search, then
                // sign.
                mHighLight.remove();
                mHighLight = null;

                showGuideSearch();
            }
        });
        mHighLight.show();
    }

    /**
     * Second guide step. It places the hint to the left of the activity's search button, 50 dp
     * below its top, and chains to showGuideSign on click.
     */
    private void showGuideSearch() {
        ImageView imageView = new ImageView(mActivity);
        imageView.setImageResource(R.drawable.guide_search);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHighLight = new HighLight(mActivity)
            .autoRemove(false)
            .addHighLight(mActivity.findViewById(R.id.button_search),
            imageView, new OnLeftPosCallback(DisplayUtil.dip2px(mActivity, 6.0F)) {
            @Override
            public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                super.getPosition(rightMargin, bottomMargin, rectF, marginInfo);
                marginInfo.topMargin = rectF.top + DisplayUtil.dip2px(mActivity, 50.0F);
            }
        }, new CircleLightShape())
            .setClickCallback(new HighLight.OnClickCallback() {
            @Override
            public void onClick() {
                mHighLight.remove();
                mHighLight = null;
                showGuideSign();
            }
        });
        mHighLight.show();
    }

    /**
     * Compares today's DAY_OF_YEAR with the stored last sign day. For example, with a stored day
     * of 45, today 45 and a count of 3, it shows the already-signed success dialog. With a count
     * of 7 or more, it shows the phone upload dialog instead. A different day with a count below 7
     * sends the sign-in request and shows the loading dialog until a handler hides it.
     */
    private void signIn() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_YEAR);
        if (day == User.SIGN_LAST_DAY && User.SIGN_COUNT > 0) {
            if (User.SIGN_COUNT >= 7) {
                showSignUploadDialog(true);
            } else {
                showSignSuccessDialog(true);
            }
        } else {
            if (User.SIGN_COUNT >= 7) {
                showSignUploadDialog(false);
            } else {
                ReadApi.signIn(signHandler);
                LoadingDialog.show(mActivity);
            }
        }
    }

    /**
     * The loading dialog is hidden first in both callbacks. Only a trimmed body of exactly "ok"
     * counts as a sign-in: it stores today, increments and persists the count, and moves to the
     * upload dialog once the count reaches 7. Any other body is only logged.
     */
    private AsyncHttpResponseHandler signHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LoadingDialog.hideLoading();
            String result = new String(responseBody).trim();
            if (result.equals("ok")) {
                User.setSignDay();
                User.SIGN_COUNT++;
                User.flushSign();
                if (User.SIGN_COUNT >= 7) {
                    showSignUploadDialog(false);
                } else {
                    showSignSuccessDialog(false);
                }
            }
            Log.e(TAG, result);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            error.printStackTrace();
            LoadingDialog.hideLoading();
            Toast.makeText(mActivity, "连接错误", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * On an "ok" reply, the phone number is read back from the upload dialog's field as it stands
     * when the reply arrives and is kept in User.PHONE_NUMBER. The toast is shown whether or not
     * the dialog still exists.
     */
    private AsyncHttpResponseHandler signNumberHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LoadingDialog.hideLoading();
            String result = new String(responseBody).trim();
            if (result.equals("ok")) {
                if (mSignUploadDialog != null) {
                    EditText edit = mSignUploadDialog.mEdit;
                    User.PHONE_NUMBER = edit.getText().toString().trim();
                }
                Toast.makeText(mActivity, "上传成功", Toast.LENGTH_SHORT).show();
            }
            Log.e(TAG, "phone result: " + result);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            error.printStackTrace();
            LoadingDialog.hideLoading();
            Toast.makeText(mActivity, "连接错误", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The message formats the current count. With SIGN_COUNT 3, it says 3 sign-ins toward the
     * seven needed for the draw.
     */
    private void showSignSuccessDialog(boolean isAlreadySign) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        if (isAlreadySign) {
            builder.setTitle("今日已签到!");
        } else {
            builder.setTitle("签到成功!");
        }
        String format = "您已累积签到%d次\n累积签到7天即可参与免费抽奖";
        String msg = String.format(format, User.SIGN_COUNT);
        builder.setMessage(msg);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The field is cleared on confirm so it never points at a dismissed dialog.
                mSignSuccessDialog = null;
            }
        });
        builder.setNegativeButton("活动详情", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This button opens User.SIGN_URL in ExtraWebActivity and does not dismiss the
                // dialog in this handler.
                openSignDetail();
            }
        });
        mSignSuccessDialog = builder.create();
        mSignSuccessDialog.show();
    }

    private void showSignUploadDialog(boolean isAlreadySign) {
        CustomSignDialog.Builder builder = new CustomSignDialog.Builder(mActivity);
        if (isAlreadySign) {
            builder.setTitle("今日已签到!");
        } else {
            builder.setTitle("签到成功!");
        }
        builder.setTitle("签到成功!");
        builder.setMessage("您已获得免费抽奖资格\n请在下方提交手机号码参与抽奖");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The number is checked in order: empty input gives one toast, input that
                // StringUtils.isPhone rejects gives another, and only a valid number is uploaded
                // while the loading dialog is shown.
                EditText edit = ((CustomSignDialog) dialog).mEdit;
                String phone = edit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    boolean result = StringUtils.isPhone(phone);
                    if (!result) {
                        Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        ReadApi.signPhone(phone, signNumberHandler);
                        LoadingDialog.show(mActivity);
                    }
                }
            }
        });
        builder.setNegativeButton("活动详情", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSignDetail();
            }
        });
        // This button has an empty label; it dismisses the dialog and clears the field.
        builder.setNeutralButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mSignUploadDialog = null;
            }
        });
        mSignUploadDialog = builder.create();
        mSignUploadDialog.show();
        // The field is read after show() and is prefilled with the last uploaded number, if one is
        // stored.
        EditText edit = mSignUploadDialog.mEdit;
        if (User.PHONE_NUMBER != null && User.PHONE_NUMBER.length() > 0) {
            edit.setText(User.PHONE_NUMBER);
        }
    }

    private void openSignDetail() {
        Intent intent = new Intent(mActivity, ExtraWebActivity.class);
        intent.putExtra("url", User.SIGN_URL);
        startActivity(intent);
    }

    @Override
    public void onDownloadCompleteEvent(BookItem item) {
        // Each completed download rebuilds the whole shelf list and refreshes the grid.
        initShelfBooks();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged : " + hidden);
    }

    /**
     * Only logs the response body or prints the failure; no state is changed.
     */
    private AsyncHttpResponseHandler mPayHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, new String(responseBody));

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            error.printStackTrace();
        }
    };

    /**
     * Confirm starts pay type 1 with this fragment as the result callback and does not dismiss the
     * dialog in this handler. Cancel dismisses it and clears the field. The dialog is closed on
     * success in onPaySuccess.
     */
    private void showNewPayDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setTitle("新手大礼包");
        builder.setMessage("仅需支付0.1元\n即可畅读本地三本书\n点击确定按钮购买");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PayManager.getInstance().startPay(mActivity, BookShelfFragment.this, 1);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mMouthPayDialog = null;

            }
        });
        mMouthPayDialog = builder.create();
        mMouthPayDialog.show();
    }

    /**
     * The type argument is not read. Success closes the gift dialog if it is open, persists the
     * new-gift flag and marks the three fixed book ids as paid in BookManager.
     */
    public void onPaySuccess(int type) {
        if (mMouthPayDialog != null) {
            mMouthPayDialog.dismiss();
            mMouthPayDialog = null;
        }
        User.flushNewGift(true);
        BookManager.getInstance().setBookPayState("A477", true);
        BookManager.getInstance().setBookPayState("A328", true);
        BookManager.getInstance().setBookPayState("A126", true);
    }

    @Override
    public void onPurchaseSuccess(int point, String code) {
        // The purchase point is passed on as the pay type.
        onPaySuccess(point);
    }

    /**
     * Nothing happens on failure, so the gift dialog, if open, stays on screen.
     */
    @Override
    public void onPurchaseFailed(int point, String code) {
    }
}
