/*
 * Holds one feed item's text fields and derives structured values from them on demand: a station
 * uid from the link, a LatLng from the georss text, and a label-to-value map from the HTML
 * description. Every setter except setIsFav is package-private, and ReadingDao reads the derived
 * values to build a Reading.
 */
package com.evlerio.android.wave.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RSSItem 
{
    private String _title = null;
    private String _description = null;
    private String _link = null;
    private String _category = null;
    private String _pubdate = null;
    private String _georss = null;
    private boolean _isFav = false;
    
    /**
     * The greedy .* makes the uid everything after the last "station=" in the link, and the match
     * ignores case.
     */
    String pattern = "^http:.*station=(.+)$";
    Pattern mUidPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	  
	 /**
	  * Expects signed decimal latitude, then whitespace, then a signed decimal longitude.
	  */
	 String msPointPattern = "^(-?\\d+\\.\\d+)\\s+(-?\\d+\\.\\d+).*$";
	 Pattern mPointPattern = Pattern.compile(msPointPattern);
    
    RSSItem() {}
    
    void setTitle(String title){_title = title;}
    void setDescription(String description){ _description = description;}
    void setLink(String link){_link = link;}
    void setCategory(String category){_category = category;}
    void setPubDate(String pubdate){_pubdate = pubdate;}
    public void setIsFav(boolean isFav) {_isFav = isFav;}
    
    void setPoint(String point){_georss = point;}
    
    
    public String getTitle(){    return _title;    }
    public String getDescription(){ return _description;}
    public String getLink(){return _link;}
    
    public boolean getIsFav() {return _isFav;}
    
    String getCategory(){    return _category;}
    public String getPubDate(){    return _pubdate;}
     
    // return the title
    @Override
    public String toString()
    { 
        String retval;
        
        // Titles over 42 characters are cut to 42 plus "...", so the result is at most 45
        // characters.
        if (_title.length() > 42) {
        	retval = _title.substring(0, 42) + "...";
        } else {
        	retval = _title;
        }
    	
        return retval; 
    }
    
    public String getGeoPoint(){     return _georss;   }
    
    public String getStationUid() {
    	Matcher m = mUidPattern.matcher(_link);
    	// A link without a match gives an empty string rather than null.
    	String retval = "";
    	if (m.find()) {
    		retval = m.group(1);
    	}
    	
    	return retval;
    }
    
    public LatLng getPoint() {
    	if (_georss == null) {
    		return null;
    	}
    	
	    // A georss value such as "36.61 -74.84" gives LatLng(36.61, -74.84); text that does not
	    // start with two decimals gives null.
	    Matcher m = mPointPattern.matcher(_georss);
	    
	    LatLng point = null;
	    
	    if (m.find() ) {
	       String sLat = m.group(1);
	       String sLon = m.group(2);
	       
	       double lt = Double.parseDouble(sLat);
	 	   double ln = Double.parseDouble(sLon);
	 	   
	 	   point = new LatLng(lt, ln);	       
	    }
	    
	    return point;
    }
    
    public Map<String, String> getDescriptionData() {
    	Map<String, String> descData = new HashMap<String, String>();
    	
    	// MULTILINE changes nothing here because the pattern has no anchors, and . stops at line
    	// breaks, so each label/value pair must sit on one line; a repeated label keeps its last
    	// value.
    	Pattern r = Pattern.compile(
    			"<strong>(.*?)</strong>(.*?)<br />", 
    			Pattern.MULTILINE);
	    
	    // Create a matcher with an input string
	    Matcher m = r.matcher(_description);
	    while (m.find( )) {
	       descData.put(m.group(1), m.group(2));
	    }
	    
	    return descData;
    }
}
