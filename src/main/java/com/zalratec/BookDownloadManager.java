/*
 * Downloads one book file at a time through the system DownloadManager and puts it on the shelf
 * when done. getInstance builds the single instance, which registers a receiver for
 * download-complete and notification-click broadcasts. down() enqueues a request saved as DL_PATH
 * plus the book id plus BOOK_FIX, and records the book, its id and the download id as the current
 * download. When that download succeeds, the receiver shows a toast, adds the book to
 * BookManager's shelf, notifies the listeners and clears the current state. finish() unregisters
 * the receiver.
 */
package com.zalratec;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zalratec.book.ui.ReadApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图书下载管理器
 */
public class BookDownloadManager {
    /**
     * Relative to the public external storage directory; exists() and down() both append the book
     * id and BOOK_FIX, so id 42 gives /REReader/Downloads/Cloud/42.ibs.
     */
    public static final String DL_PATH = "/REReader/Downloads/Cloud/";
    public static final String BOOK_FIX = ".ibs";
    private static final String DL_ID = "DOWN_LOAD_ID";
    private static BookDownloadManager instance = null;
    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue, with 0 meaning nothing is tracked; it is set and cleared together
     * with mCurDownloadBookId and mCurDownloadBookItem.
     */
    private long mCurDownloadId = 0;
    private Context mContext;
    private String mCurDownloadBookId = null;
    private BookItem mCurDownloadBookItem = null;
    private SharedPreferences mLocalSP;

    /**
     * @Description 下载监听器
     * 
     */
    public interface BookDownloadListener {
	/**
	 * @Description 下载完成时事件
	 */
	public void onDownloadCompleteEvent(BookItem item);
    }

    /**
     * 广播接受者
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // 检测到下载完成时
	    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
		// Only the current download counts, once it has succeeded. A failed one stays current,
		// so the next down() removes it and starts again.
		if (mCurDownloadBookItem == null || !isDownloadSuccessful(mCurDownloadId)) {
		    return;
		}
		// 反馈给用户下载完成
		Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
		// 将图书加入书架
		BookManager.getInstance().addShelfBook(
			mCurDownloadBookItem.getIds(),
			mCurDownloadBookItem.getTitle(),
			mCurDownloadBookItem.getCoverUrl(),
			mCurDownloadBookItem.getChargePer());
		// 触发监听事件
		for (BookDownloadListener listener : mListener) {
		    // Null entries are skipped, because addDownloadListener adds whatever it is given.
		    if (listener != null) {
			listener.onDownloadCompleteEvent(mCurDownloadBookItem);
		    }
		}
		// 清理
		mCurDownloadBookItem = null;
		// With the id fields cleared, the next down() enqueues a fresh download instead of
		// checking the old one.
		mCurDownloadBookId = null;
		mCurDownloadId = 0;
	    } else if (intent.getAction().equals(
		    DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
		// Tapping the notification opens the system downloads list; NEW_TASK is required because a
		// receiver context is not an activity.
		Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	    }
	}
    };
    private List<BookDownloadListener> mListener = new ArrayList<BookDownloadListener>();

    /**
     * 构造函数
     */
    private BookDownloadManager() {
	// The receiver is registered on this context and stays registered until finish() is called.
	mContext = ReadApplication.getContext();
	mDownloadManager = (DownloadManager) mContext
		.getSystemService(Context.DOWNLOAD_SERVICE);
	mLocalSP = PreferenceManager.getDefaultSharedPreferences(mContext);
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
	mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * 获得下载管理器实例
     * 
     * @return
     */
    public static BookDownloadManager getInstance() {
	// The first call builds the instance and registers the receiver; later calls return the same
	// object.
	if (instance == null) {
	    instance = new BookDownloadManager();
	}

	return instance;
    }

    /**
     * 添加下载监听器
     * 
     * @param listener
     */
    public void addDownloadListener(BookDownloadListener listener) {
	mListener.add(listener);
    }

    /**
     * 移除下载监听器
     * 
     * @param listener
     */
    public void removeDownloadListener(BookDownloadListener listener) {
	// remove(Object) drops only the first matching entry, so a listener added twice is still
	// called once after one removal.
	if (mListener.contains(listener)) {
	    mListener.remove(listener);
	}
    }

    /**
     * 结束下载管理器
     */
    protected void finish() {
	mContext.unregisterReceiver(receiver);
    }

    /**
     * 该图书是否存在
     * 
     * @param bookid
     * @return
     */
    public boolean exists(String bookid) {
	// Checks the exact path that down() saves to; a shelf entry without this file is treated as
	// not downloaded.
	String bookPath = DL_PATH + bookid + BOOK_FIX;
	File file = Environment.getExternalStoragePublicDirectory(bookPath);
	return file.exists();
    }

    /**
     * 获得当前下载的图书
     * 
     * @return
     */
    public BookItem getCurrentDownloadBook() {
	return mCurDownloadBookItem;
    }

    /**
     * 开始下载图书
     * 
     * @param item
     * @return
     */
    public boolean down(BookItem item) {
	// Cases in order: already on the shelf with its file present only shows a toast and returns
	// false; no current download enqueues this item and returns true; a current book already on
	// the shelf with its file, or a current download that is not running, is cleared and down()
	// retried; a running one shows a toast and returns false.
	boolean ret = false;
	if (BookManager.getInstance().getBookShelfItemById(item.getIds()) != null
		&& exists(item.getIds())) {
	    // 已在书架内且文件存在
	    Toast.makeText(mContext, "已下载", Toast.LENGTH_SHORT).show();
	} else if (mCurDownloadBookId == null) {
	    // 当前不是下载状态
	    mCurDownloadBookId = item.getIds();
	    mCurDownloadBookItem = item;
	    // 下载
	    String url = item.getBookUrl();
	    Uri resource = Uri.parse(url);
	    DownloadManager.Request request = new DownloadManager.Request(resource);// 创建请求
	    // 允许的网络类型
	    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
		    | DownloadManager.Request.NETWORK_WIFI);
	    // 移动网络情况下，是否允许漫游
	    request.setAllowedOverRoaming(false);
	    // 设置文件类型
	    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	    // getMimeTypeFromExtension may give null for an unknown extension, and that value is
	    // passed to setMimeType as it is.
	    String mimeString = mimeTypeMap
		    .getMimeTypeFromExtension(MimeTypeMap
			    .getFileExtensionFromUrl(url));
	    request.setMimeType(mimeString);
	    // 在通知栏中显示
	    request.setShowRunningNotification(true);
	    // The destination set next is the same DL_PATH, id and BOOK_FIX path that exists() checks.
	    request.setVisibleInDownloadsUi(true);
	    // 在sdcard的目录下创建文件夹
	    request.setDestinationInExternalPublicDir(DL_PATH, mCurDownloadBookId
		    + BOOK_FIX);
	    request.setTitle(item.getTitle());
	    // 用description属性设置显示的描述内容
	    request.setDescription("正在下载...");
	    // 开始下载
	    mCurDownloadId = mDownloadManager.enqueue(request);
	    // From here the receiver acts only on the completion broadcast for mCurDownloadId.
	    Toast.makeText(mContext, "下载开始，请稍等", Toast.LENGTH_SHORT).show();
	    ret = true;
	} else if (BookManager.getInstance().getBookShelfItemById(mCurDownloadBookId) != null
		&& exists(mCurDownloadBookId)) {
	    // The tracked book already sits on the shelf with its file, so the stale state is dropped.
	    // The retry enqueues the new item unless it too is already downloaded.
	    mCurDownloadBookId = null;
	    mCurDownloadBookItem = null;
	    mCurDownloadId = 0;
	    ret = down(item);
	} else if (queryDownloadStatus(mCurDownloadId)) {
	    Toast.makeText(mContext, "正在下载中...", Toast.LENGTH_SHORT).show();
	} else {
	    // Removing the old id from the system DownloadManager cancels it before the retry.
	    mDownloadManager.remove(mCurDownloadId);
	    mCurDownloadBookId = null;
	    mCurDownloadBookItem = null;
	    mCurDownloadId = 0;
	    ret = down(item);
	}
	return ret;
    }

    /**
     * 查询下载状态，仅在下载进行中时返回true
     * 
     * @param id
     * @return
     */
    public boolean queryDownloadStatus(long id) {
	// Stays false when no row matches the id, for example after remove(). Every status other than
	// RUNNING is only logged.
	boolean ret = false;
	DownloadManager.Query query = new DownloadManager.Query();
	query.setFilterById(id);
	Cursor c = mDownloadManager.query(query);
	if (c.moveToFirst()) {
	    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	    switch (status) {
	    case DownloadManager.STATUS_PENDING:
		Log.d("down", "STATUS_PENDING");
		break;
	    case DownloadManager.STATUS_RUNNING:
		Log.d("down", "STATUS_RUNNING");
		ret = true;
		break;
	    case DownloadManager.STATUS_PAUSED:
		Log.d("down", "STATUS_PAUSED");
		break;
	    case DownloadManager.STATUS_SUCCESSFUL:
		Log.d("down", "下载完成");
		break;
	    case DownloadManager.STATUS_FAILED:
		Log.d("down", "STATUS_FAILED");
		break;
	    default:
		break;
	    }
	}
	c.close();
	return ret;
    }

    /**
     * 查询下载是否已成功完成
     * 
     * @param id
     * @return
     */
    private boolean isDownloadSuccessful(long id) {
	// The completion broadcast also arrives for failed downloads, so the receiver uses this check;
	// a missing row counts as not successful.
	DownloadManager.Query query = new DownloadManager.Query();
	query.setFilterById(id);
	Cursor c = mDownloadManager.query(query);
	boolean ret = c.moveToFirst() && c.getInt(c.getColumnIndex(
		DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
	c.close();
	return ret;
    }
}
