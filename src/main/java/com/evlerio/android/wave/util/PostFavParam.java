package com.evlerio.android.wave.util;

/**
 * One favourite to post: the station uid and the id of the device that follows it.
 */
public class PostFavParam {
	private String mUid;
	private String mDeviceId;

	public String getUid() { return mUid; }
	public void setUid(String uid) { mUid = uid; }

	public String getDeviceId() { return mDeviceId; }
	public void setDeviceId(String deviceId) { mDeviceId = deviceId; }
}
