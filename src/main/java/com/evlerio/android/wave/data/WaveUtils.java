/*
 * Formats how long ago a station reading was taken and tidies station names for display.
 * getHoursMinutesFrom builds on getMinutesFrom, which parses dates in the DATE_FMT pattern with a
 * formatter kept per instance. The static name helpers chain, with getShortStationName trimming
 * getCleanStationName's output.
 */
package com.evlerio.android.wave.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WaveUtils {

	final static public String DATE_FMT = "MM/dd/yyyy hh:mm a z";
	SimpleDateFormat _sdf = null;

	/*  "MM/dd/yyyy hh:mm a z")  i.e. "02/03/2012 10:10 AM HST"
	 * 
	 */
	public String getHoursMinutesFrom(String sDate) {
		String s = null;
		if (sDate != null) {
			int mins = this.getMinutesFrom(sDate);
			// A negative count, including the -1 for an unparseable date, leaves s null. Example:
			// 135 minutes gives "Last reading: 2 hrs, 15 mins ago."; 45 gives "Last reading: 45
			// mins ago."
			if (mins >= 0) {
				int hours = mins / 60;
				int remainingMins = mins - (hours * 60);
				s = hours > 0 ? String.format("Last reading: %d hrs, %d mins ago.", hours, remainingMins) : String.format("Last reading: %d mins ago.", remainingMins);
			}
			
		}
		
		return s;
	}
	
	public int getMinutesFrom(String sDate) {
		
		int mins = -1;
		
		// Uppercasing lets the AM/PM marker and zone match in any case, and HAST is read as HST; a
		// null sDate throws NullPointerException here.
		sDate = sDate.toUpperCase();
		if ( sDate.contains("HAST") )
			sDate = sDate.replace("HAST", "HST");
		
		Calendar cal = Calendar.getInstance();
	    if ( _sdf == null)
	    	_sdf = new SimpleDateFormat(DATE_FMT, Locale.ENGLISH);
	    
		try {
		    cal.setTime(_sdf.parse(sDate));
		    Calendar now = Calendar.getInstance();
		    Long nowMilli = now.getTimeInMillis();
		    Long thenMilli = cal.getTimeInMillis();
		    Long diffMilli = nowMilli - thenMilli;
		    mins = (int) (diffMilli / 60000);
		 } catch (Exception ex) {
		    // Ignore
		 }
		
		return mins;
	}
	
    public static boolean isNumber(String string) {
		return string.matches("^\\d+$");
    }
	

	public static String getShortStationName(String name) {
		String clean = getCleanStationName(name);
		// For "Harbor Buoy (51201)" pos is 12, and cutting at pos - 1 also drops the space before
		// the bracket, leaving "Harbor Buoy"; results over 15 characters are then cut to 15.
		int pos = clean.indexOf("(");
		if (pos > 0)
			clean = clean.substring(0, pos - 1);
		
		if (clean.length() > 15)
			clean = clean.substring(0, 15);
		
		return clean;
	}
	
	public static String getCleanStationName(String name) {

		// Example: "Station 51201 - Harbor Buoy" becomes "Harbor Buoy (51201)", the fixed offset 8
		// skipping "Station "; a numeric second field is passed over for the third, so "Station X
		// - 12 - Name" becomes "Name (X)".
		String[] meta = name.split("-"); // Name, LocDesc
		String displayName = name;
		if (meta.length > 1) {  // could contain station code 
			
			if (meta[0].startsWith("Station"))
				displayName = String.format("(%s)", meta[0].substring(8).trim());

			if (isNumber(meta[1].trim()) && meta.length > 2)
				displayName = String.format("%s %s", meta[2].trim(), displayName);
			else
				displayName = String.format("%s %s", meta[1].trim(), displayName);
		}
		else if (meta.length == 1)
			displayName = meta[0].trim();  
	
		return displayName;
	}


}
