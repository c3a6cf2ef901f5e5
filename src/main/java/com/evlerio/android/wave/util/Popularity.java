/*
 * Wraps a popularity list with a uid-to-count map, built once in the constructor, for lookups by
 * uid.
 */
package com.evlerio.android.wave.util;

import java.util.HashMap;

public class Popularity {
	
	public PopularityList mPopularityList;
	public HashMap<String, Integer> dict;
	
	public Popularity(PopularityList popularityList) {
		mPopularityList = popularityList;
		
		dict = new HashMap<String, Integer>(mPopularityList.size());
		
		for (int i = 0; i < mPopularityList.size(); ++i) {
			// Counts are parsed from strings, so a non-numeric count throws; for a duplicate uid
			// the later entry wins.
			dict.put(mPopularityList.get(i).uid, Integer.parseInt(mPopularityList.get(i).count));
		}
	}
	
	public PopularityList getPopularityList() { return mPopularityList; }
	
	/**
	 * An unknown uid gives 0.
	 */
	public int getCountByUid(String uid) {
		int count = 0;
		
		if (dict.containsKey(uid)) {
			count = dict.get(uid); 
		}
		
		return count;
	}

}
