/*
 * Keeps two in-memory lists: a comic catalogue loaded from comic.csv and the user's shelf, which
 * is persisted through SPUtils. init() must run before any catalogue lookup, since mComicList
 * stays null until then. The shelf is stored as a comma-joined id list under LOCAL_BOOK_KEY, plus
 * per-book keys id_title, id_url, id_cper and id_pay. The add methods write the per-book keys, and
 * the id list is written by flush() and deleteAllBook(). addDefaultShelfBook does not flush, so
 * its id reaches storage only with a later flush().
 */
package com.zalratec;

import android.content.Context;
import android.util.Log;

import com.zalratec.utils.CSVFileUtil;
import com.zalratec.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图书管理器
 */
public class BookManager {

	public static final String TAG = "BookManager";
	public static final String LOCAL_BOOK_KEY = "shelfbooks";
	/**
	 * Percent given to books added through addDefaultShelfBook.
	 */
	public static final int DEFAULT_PAY_PERCENT = 5;
	private static BookManager mBooksManager = null;
	private ArrayList<ComicItem> mComicList;
	private ArrayList<BookShelfItem> mBookShelfList = new ArrayList<BookShelfItem>();

	public static BookManager getInstance() {
		if (mBooksManager == null) {
			mBooksManager = new BookManager();
		}
		return mBooksManager;
	}

	private BookManager() {

	}

	/**
	 * Rebuilds the comic list from comic.csv, skipping the header line. Any exception stops
	 * reading, keeps the rows already parsed and skips close(). Then rebuilds the shelf from what
	 * flush and the add methods stored.
	 */
	public void init(Context context) {
		mComicList = new ArrayList<ComicItem>();

		try {
			// 读取本地数据，首行为表头
			CSVFileUtil mCSVFileUtil = new CSVFileUtil(context, "comic.csv");
			String data;
			boolean isTitle = true;
			while ((data = mCSVFileUtil.readLine()) != null) {
				if (isTitle) {
					isTitle = false;
					continue;
				}
				ComicItem item = new ComicItem(
						mCSVFileUtil.fromCSVLinetoArray(data));
				mComicList.add(item);
			}
			mCSVFileUtil.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadShelf();
	}

	/**
	 * For a stored list "3,7", this builds two entries whose title, cover URL, percent and pay
	 * flag come from 3_title, 3_url, 3_cper and 3_pay, and likewise for 7. An empty or missing
	 * list leaves the shelf empty.
	 */
	private void loadShelf() {
		mBookShelfList.clear();
		String value = SPUtils.getLocalDataByKey(LOCAL_BOOK_KEY);
		if (value == null || value.length() == 0) {
			return;
		}
		for (String id : value.split(",")) {
			mBookShelfList.add(new BookShelfItem(id, SPUtils.getLocalDataByKey(id + "_title"),
					SPUtils.getLocalDataByKey(id + "_url"), SPUtils.getIntDataByKey(id + "_cper"),
					SPUtils.getBooleanDataByKey(id + "_pay")));
		}
	}

	/**
	 * Compares against the number's decimal text, so 42 matches a comic whose id is "42" but not
	 * "042".
	 */
	public ComicItem getBookItemById(int ids) {
		for (ComicItem item : mComicList) {
			if (item.getIds().equals(ids + "")) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Linear scan that returns the first match; a null or empty id returns null without scanning.
	 */
	public ComicItem getBookItemById(String ids) {
		if (ids == null || ids.length() == 0) {
			return null;
		}

		for (ComicItem item : mComicList) {
			if (ids.equals(item.getIds())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The catalogue's comics with the given books' ids, in their order; a book the catalogue
	 * lacks is left out.
	 */
	public ArrayList<ComicItem> getBookItems(List<BookItem> books) {
		ArrayList<ComicItem> comics = new ArrayList<ComicItem>();
		for (BookItem book : books) {
			ComicItem comic = getBookItemById(book.getIds());
			if (comic != null) {
				comics.add(comic);
			}
		}
		return comics;
	}

	public BookShelfItem getBookShelfItemById(String ids) {
		if (ids == null || ids.length() == 0) {
			return null;
		}

		for (BookShelfItem item : mBookShelfList) {
			if (ids.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Removes only the first entry with this id and reports whether one was found. addShelfBook
	 * relies on this so that adding the same book again does not leave two entries.
	 */
	private boolean removeBookShelfItemById(String ids) {
		boolean ret = false;
		if (ids == null || ids.length() == 0) {
			return ret;
		}

		for (int i = 0; i < mBookShelfList.size(); i++) {
			BookShelfItem item = mBookShelfList.get(i);
			if (ids.equals(item.getId())) {
				mBookShelfList.remove(i);
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the live list, so changes made by callers alter the shelf itself; they reach storage
	 * only through flush().
	 */
	public ArrayList<BookShelfItem> getBookShelfList() {
		return mBookShelfList;
	}

	/**
	 * Writes an empty id list but leaves the per-book keys stored; loadShelf then finds no ids, so
	 * those keys are not read.
	 */
	public void deleteAllBook() {
		mBookShelfList.clear();
		SPUtils.setLocalData(LOCAL_BOOK_KEY, "");
	}

	/**
	 * On an empty shelf this returns without writing, so the stored list keeps its old value;
	 * clearing it takes deleteAllBook(). Ids are joined in list order, so a shelf of 3 then 7
	 * writes "3,7".
	 */
	public void flush() {
		if (mBookShelfList.isEmpty()) {
			return;
		}
		String value = null;
		for (BookShelfItem item : mBookShelfList) {
			if (value == null) {
				value = item.getId();
			} else {
				value += "," + item.getId();
			}
		}
		SPUtils.setLocalData(LOCAL_BOOK_KEY, value);
	}

	/**
	 * A null or empty id or title is ignored. The entry is appended without removing an existing
	 * one with the same id, and id_url is not written here.
	 */
	public void addDefaultShelfBook(String bookId, String bookTitle) {
		if (bookId == null || bookId.length() <= 0 || bookTitle == null
				|| bookTitle.length() <= 0) {
			return;
		}

		BookShelfItem item = new BookShelfItem(bookId, bookTitle, null,
				DEFAULT_PAY_PERCENT, false);
		mBookShelfList.add(item);
		SPUtils.setLocalData(bookId + "_title", bookTitle);
		SPUtils.setBooleanData(bookId + "_pay", false);
		SPUtils.setIntData(bookId + "_cper", DEFAULT_PAY_PERCENT);
	}

	/**
	 * Id, title and cover URL must all be non-empty, or nothing happens. Any entry with this id is
	 * removed first and the new one goes to the end, unpaid. The per-book keys are written, and
	 * then the whole id list.
	 */
	public void addShelfBook(String bookId, String bookTitle, String coverUrl,
			int chargePer) {
		if (bookId == null || bookId.length() <= 0 || bookTitle == null
				|| bookTitle.length() <= 0 || coverUrl == null
				|| coverUrl.length() <= 0) {
			return;
		}

		BookShelfItem item = new BookShelfItem(bookId, bookTitle, coverUrl,
				chargePer);
		removeBookShelfItemById(bookId);
		mBookShelfList.add(item);
		SPUtils.setLocalData(bookId + "_title", bookTitle);
		SPUtils.setLocalData(bookId + "_url", coverUrl);
		SPUtils.setBooleanData(bookId + "_pay", false);
		SPUtils.setIntData(bookId + "_cper", chargePer);
		flush();
	}

	/**
	 * Updates the in-memory entry and its id_pay key; an id not on the shelf only logs an error
	 * and stores nothing.
	 */
	public void setBookPayState(String id, boolean state) {
		BookShelfItem item = getBookShelfItemById(id);
		if (item != null) {
			item.setPay(state);
			SPUtils.setBooleanData(id + "_pay", state);
		} else {
			Log.e(TAG, "errer book id");
		}
	}

	/**
	 * A book not on the shelf reads as unpaid, and getBookChargePer returns 0 for it.
	 */
	public boolean getBookPayState(String id) {
		BookShelfItem item = getBookShelfItemById(id);
		return item != null ? item.isPay() : false;
	}

	public int getBookChargePer(String id) {
		BookShelfItem item = getBookShelfItemById(id);
		return item != null ? item.getChargePer() : 0;
	}

}
