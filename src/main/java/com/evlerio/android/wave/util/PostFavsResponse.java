/*
 * Reply to a favorites post as read by Gson; Success is then reset from the HTTP status.
 */
package com.evlerio.android.wave.util;

public class PostFavsResponse {
	public Boolean Success;
	public String text;
	public String type;
}
