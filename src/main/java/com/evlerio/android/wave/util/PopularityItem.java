/*
 * One uid with its count kept as text; Popularity parses the count to an int.
 */
package com.evlerio.android.wave.util;

public class PopularityItem {
	public String uid;
	public String count;
}
