/*
 * Builds RSSItems from SAX callbacks. The three callbacks share the _text buffer: each start tag
 * clears it, characters appends to it, and each end tag reads it. _item is non-null only between
 * an item's start and end tags, and that range decides which end tags set fields.
 */
package com.evlerio.android.wave.data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each <item> of an RSS document into an RSSItem. Text outside an item,
 * such as the channel's own title, is ignored.
 */
public class RSSHandler extends DefaultHandler {
	private final RSSFeed _feed = new RSSFeed();
	private RSSItem _item = null;
	private final StringBuilder _text = new StringBuilder();

	public RSSFeed getFeed() { return _feed; }

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (qName.equals("item")) {
			_item = new RSSItem();
		}
		// Clearing at every start tag means an end tag reads only the text since the most recent
		// start. For example, a title nested in an item gets just its own text.
		_text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		_text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (_item == null) {
			return;
		}
		// Trimming drops the line breaks and indentation that surround element text in a
		// pretty-printed feed.
		String value = _text.toString().trim();
		if (qName.equals("title")) {
			_item.setTitle(value);
		} else if (qName.equals("description")) {
			_item.setDescription(value);
		} else if (qName.equals("link")) {
			_item.setLink(value);
		} else if (qName.equals("category")) {
			_item.setCategory(value);
		} else if (qName.equals("pubDate")) {
			_item.setPubDate(value);
		} else if (qName.equals("georss:point")) {
			_item.setPoint(value);
		} else if (qName.equals("item")) {
			// An item joins the feed only at its closing tag. Clearing _item afterwards makes
			// later channel-level elements fall into the early return.
			_feed.addItem(_item);
			_item = null;
		}
	}
}
