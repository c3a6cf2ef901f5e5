package com.evlerio.android.wave.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one RSS feed, in document order.
 */
public class RSSFeed {
	private final List<RSSItem> _items = new ArrayList<RSSItem>();

	void addItem(RSSItem item) { _items.add(item); }

	public RSSItem getItem(int location) { return _items.get(location); }

	public int getItemCount() { return _items.size(); }
}
