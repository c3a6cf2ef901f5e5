package com.evlerio.android.wave.data;

import android.util.Log;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StationData  
{
	public StationData() {}

	public RSSFeed GetStationData (String url) {
		return GetStationData(url, null);
	}
	
	/**
	 * Marks each feed item whose station uid matches, ignoring case, a favorite's uid. Returns
	 * null when the feed cannot be fetched or parsed. A null or empty cursor leaves every flag
	 * false.
	 */
	public RSSFeed GetStationData(String url, WaveWatchDatabase.FavsCursor cursor)
	{
		//grab the feed
		RSSFeed feed = getFeed(url);

		// Don't do anything if the feed is null
		if (feed == null) {
			return feed;
		}
		
		// loop through the reading favorites and set the fav flag to true
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Stops at the first matching item, so at most one item per favorite is marked.
				for (int i = 0; i < feed.getItemCount(); i++) {
					RSSItem item = feed.getItem(i);
					
					String bouyUid = cursor.getStationUid();
					String itemUid = item.getStationUid();
					
					if (bouyUid.equalsIgnoreCase(itemUid)) {
						item.setIsFav(true);
						break;
					}
				}
			} while(cursor.moveToNext());
		}
		
		return feed;
	}
	
	/**
	 * return the RSSFeed from an XML document
	 * 
	 */
	private RSSFeed getFeed(String urlToRssFeed)
	{	
	    try
	    {
	      // setup the url
	      URL url = new URL(urlToRssFeed);
	   
	      // create the factory
	      SAXParserFactory factory = SAXParserFactory.newInstance();
	     
	      // create a parser
	      SAXParser parser = factory.newSAXParser();
	   
	      // create the reader (scanner)
	      XMLReader xmlreader = parser.getXMLReader();
	     
	      // never resolve external entities
	      xmlreader.setEntityResolver(new EntityResolver() {
	          @Override
	          public InputSource resolveEntity(String publicId, String systemId) {
	              // An empty source stands in for any DTD or external entity, so parsing never
	              // opens other URLs or files.
	              return new InputSource(new StringReader(""));
	          }
	      });
	     
	      // instantiate our handler
	      RSSHandler theRssHandler = new RSSHandler();
	     
	      // assign our handler
	      xmlreader.setContentHandler(theRssHandler);
	     
	      // get our data via the url class
	      InputSource is = new InputSource(url.openStream());
	      
	      // perform the synchronous parse           
	      xmlreader.parse(is);
	     
	      // get the results - should be a fully populated RSSFeed instance, or null on error
	      return theRssHandler.getFeed();
	  
	    }
	    catch (Exception ee)
	    {
	    	Log.e("wave", ee.getMessage());
	    	    	
	      // if we have a problem, simply return null
	      return null;
	    }
	  }
}
