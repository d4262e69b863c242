/*
 * Returns the screen width and height in pixels from the default display of the Activity held in
 * the static context field, so callers must set that field first. A null context, or any exception
 * such as a failed cast for a context that is not an Activity, yields 480 for width or 850 for
 * height.
 */
package com.zalratec.book.util;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

public class MyTool {
	
	public static Context context;
	
	private static Display display;
	
	public static int getWidth(){
		int width = 480;
		if(context==null){
			return width;
		}
		try{
			display = ((Activity) context).getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			return width;
		}catch(Exception e){
			
		}
		return width;
	}
	public static int getHeight(){
		int height = 850;
		if(context==null){
			return height;
		}
		try{
			display = ((Activity) context).getWindowManager().getDefaultDisplay();
			height = display.getHeight();
			return height;
		}catch(Exception e){
			
		}
		return height;
	}
	
}
