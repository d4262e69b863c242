/*
 * Declares two calls for implementers: refreshViews, and commitData, which returns a boolean.
 */
package com.zalratec.interfaces;

public interface FragmentInterface {
	public void refreshViews();


	public boolean commitData();


}
