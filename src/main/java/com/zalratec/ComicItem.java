/*
 * Holds one catalogue comic. BookManager builds each one from a comic.csv row through the list
 * constructor, and the JSON constructor fills the same book fields from named keys. Only the list
 * constructor splits words on "-" into comicList, sets curIndex and count to 1 and sets score to
 * 10. The JSON constructor leaves comicList null, curIndex and count at 0, and type null.
 */
package com.zalratec;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书数据单元
 */
public class ComicItem implements Serializable {

	private static final long serialVersionUID = 8254183053105583204L;
	private ArrayList<Integer> comicList;
	private int curIndex;
	private int count;
	
	/**
	 * Expects at least seven entries, in the order id, title, author, words, book URL, type,
	 * description. Unlike BookItem, index 4 holds the book URL. A shorter list throws
	 * IndexOutOfBoundsException.
	 */
	public ComicItem(ArrayList<String> data) {
		this.ids = data.get(0);
		this.title = data.get(1);
		this.author = data.get(2);
		this.words = data.get(3);
		this.bookUrl = data.get(4);
		this.type = data.get(5);
		this.desc = data.get(6);
		this.score = 10;
		this.comicList = new ArrayList<Integer>();
		// words 以 "-" 分隔的数字列表
		String[] arrCp = this.words.split("-");
		// Each part must be a plain integer, or parseInt throws NumberFormatException, which ends
		// BookManager.init's reading. For example "12-30-8" gives [12, 30, 8], while an empty
		// words string splits into one empty part and throws.
		for (int i=0; i<arrCp.length; i++) {
			String num=arrCp[i];
			comicList.add(Integer.parseInt(num));
		}
		// Both start at 1 and change only through their setters.
		this.setCurIndex(1);
		this.setCount(1);
	}
	
	public ComicItem(JSONObject json) throws JSONException {
		this.ids = json.getString("book_id");
		this.title = json.getString("book_name");
		this.author = json.getString("author");
		this.bookTypes = json.getString("book_types");
		this.desc = json.getString("desc");
		this.coverUrl = json.getString("cover_path");
		this.bookUrl = json.getString("txt_path");
		this.chargePer = json.getInt("charge_percent");
		this.downloadCount = json.getInt("download_count");
		this.score = json.getInt("star_level");
		this.bookState = json.getInt("lianzai_status");
		this.words = json.getString("txt_count");
	}
	
	private String ids;
	private String title;
	private String author;
	private String words;
	private String type;
	private String desc;
	private String coverUrl;
	private String bookUrl;
	private int score;
	private String bookTypes;
	private int downloadCount;
	private int chargePer;
	private int bookState;
	
	public String getIds() {
		return ids;
	}
	public String getTitle() {
		return title;
	}
	public String getAuthor() {
		return author;
	}
	public String getWords() {
		return words;
	}
	public String getType() {
		return type;
	}
	public String getDesc() {
		return desc;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public int getScore() {
		return score;
	}

	public String getBookTypes() {
		return bookTypes;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public int getChargePer() {
		return chargePer;
	}
	
	public void setIds(String ids) {
		this.ids = ids;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setBookTypes(String bookTypes) {
		this.bookTypes = bookTypes;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public void setChargePer(int chargePer) {
		this.chargePer = chargePer;
	}

	public int getBookState() {
		return bookState;
	}

	public void setBookState(int bookState) {
		this.bookState = bookState;
	}
	/**
	 * Returns the list itself, so callers' changes show up in this item; it is null for items
	 * built from JSON.
	 */
	public ArrayList<Integer> getComicList() {
		return comicList;
	}
	public int getCurIndex() {
		return curIndex;
	}
	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
