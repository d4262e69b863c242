/*
 * Declares three methods with no return value; the last one takes any number of Object arguments.
 */
package com.zalratec.book.ui;

public interface BaseActivity {
	public void init();

	public void server();

	public void refresh(Object... params);
}
