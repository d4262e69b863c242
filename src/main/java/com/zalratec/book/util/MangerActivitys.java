/*
 * Keeps a process-wide static list of registered objects, which Exit casts to Activity and
 * finishes.
 */
package com.zalratec.book.util;

import java.util.ArrayList;
import java.util.List;

public class MangerActivitys {
	public static List<Object> activities = new ArrayList<Object>();

	public static void addActivity(Object object) {
		activities.add(object);
	}
}
