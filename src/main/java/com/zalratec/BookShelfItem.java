/*
 * Holds one shelf entry without the book's text: id, title, cover URL, charge percent and a paid
 * flag. BookManager builds these entries and stores each field under its own key.
 */
package com.zalratec;

import java.io.Serializable;

/**
 * 书架内的图书数据单元，不包含图书正文
 */
public class BookShelfItem implements Serializable {

	private static final long serialVersionUID = -347726941410912888L;

	/**
	 * This four-argument form always starts the entry as unpaid.
	 */
	public BookShelfItem(String id, String title, String coverPath, int chargePer) {
		this.id = id;
		this.title = title;
		this.coverUrl = coverPath;
		this.chargePer = chargePer;
		this.isPay = false;
	}

	public BookShelfItem(String id, String title, String coverPath, int chargePer,
			boolean isPay) {
		this.id = id;
		this.title = title;
		this.coverUrl = coverPath;
		this.chargePer = chargePer;
		this.isPay = isPay;
	}

	private String id;
	private String title;
	private String coverUrl;
	/**
	 * Receives BookItem's charge percent or BookManager.DEFAULT_PAY_PERCENT.
	 */
	private int chargePer;
	private boolean isPay;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}

	public int getChargePer() {
		return chargePer;
	}

	public void setChargePer(int chargePer) {
		this.chargePer = chargePer;
	}

}
