/*
 * Turns device fixes and coordinate strings into LatLng points and formats points as URL query
 * arguments. GetCurrentLocation never returns null because it falls back to fixed coordinates,
 * while GetGeoPointFromString returns null when it cannot read a nonzero pair.
 */
package com.evlerio.android.wave.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationData {
	public Context mContext;
	
	public LocationData(Context context) {
		mContext = context;
	}
	
	public LatLng GetCurrentLocation() {
		LocationManager lm;
		
    	lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

    	LatLng gp = null;
    	
	    // Any exception from the lookups is logged and leaves gp null, so the fallback below
	    // applies.
	    try {
	      Location loc = lm.getLastKnownLocation("network");
	        
          // if we didn't get a location from cell towers get one from gps
          if(loc == null) {
              loc = lm.getLastKnownLocation("gps");
          }
	        
	      if (loc != null) {	      
            gp = new LatLng(loc.getLatitude(), loc.getLongitude());
	      }
	    } catch(Exception e) { 
		    Log.e("wave", e.getMessage());
	    }
		
	    // OBX: 36.9; -75.75
	    if (gp == null) {
    		gp = new LatLng(36.9, -75.75);
	    }
	    
	    return gp;
	}
	
	public LatLng GetGeoPointFromString(String s) {
	    float lat = 0.0F;
	    float lon = 0.0F;
	    
	    // Each number must be followed directly by one hemisphere character, then whitespace:
	    // "36.61N 74.84W" gives 36.61 and -74.84, while "36.61 N" does not match.
	    String pattern = "^\\s?(\\d+\\.\\d+)(\\D)\\s+(\\d+\\.\\d+)(\\D)\\s?.*$";
	    Pattern r = Pattern.compile(pattern);
	    
	    // Create a matcher with an input string
	    Matcher m = r.matcher(s);
	    if (m.find( )) {
	       String sLat = m.group(1);
	       
	       lat = Float.parseFloat(sLat);
	       lon = Float.parseFloat(m.group(3));
	       
	       // southern and western hemispheres are negative
	       if (m.group(2).toLowerCase().equals("s")) {
	    	   lat = lat * -1;
	       }
	       
	       if (m.group(4).toLowerCase().equals("w")) {
	    	   lon = lon * -1;
	       }	
	    }
	    
	    // A zero coordinate, from no match or a literal 0.0, counts as unreadable and yields null.
	    if (lat == 0.0F || lon == 0.0F) {
	    	 return null;    	
	    } else {
	        return new LatLng(lat, lon);
	    }
	}
	
	public String BuildUrlLocArgumentFromGeoPoint(LatLng gp) {
		double lat = gp.latitude;
		double lon = gp.longitude;
		
		String sLat = String.valueOf(lat);
		String sLon = String.valueOf(lon);
		
		// The fallback point gives "lat=36.9&lon=-75.75".
		String args = String.format("lat=%s&lon=%s", sLat, sLon);
	    
	    return args;
	}
}
