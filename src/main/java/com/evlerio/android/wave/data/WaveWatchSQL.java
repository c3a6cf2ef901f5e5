/*
 * Holds the SQLite scripts for the app's eight tables as strings: a drop script, the creation
 * schema, upgrade steps keyed by version number, and the seed rows for the reading, unit and
 * default-unit lookup tables. Each script packs several statements into one string, each ending in
 * a semicolon and newline. GetCurrentSchema and GetInitialInserts serve a fresh install, while
 * GetMigration supplies the step for upgrading from a given version.
 */
package com.evlerio.android.wave.data;

public class WaveWatchSQL {
	
	/* ------------------------------------------
	 *  DATABASE
	 * ------------------------------------------ */
	public static final String DATABASE_DELETE = 
		"drop table if exists stations; \n" +
		" drop table if exists readings; \n" +
		" drop table if exists reading_data; \n" +
		" drop table if exists favs; \n" + 
		" drop table if exists settings; \n" +
		" drop table if exists measurement_type; \n" +
		" drop table if exists reading_type; \n" +
		" drop table if exists default_reading_measurement; \n" ;

	private static  final String DATABASE_DELETE_1 =
	 		""; 
	
	/**
	 * Only stations, readings, reading_data, favs and settings get autoincrement _id keys.
	 * reading_type and measurement_type key on a text _key column with no primary key or unique
	 * constraint, and default_reading_measurement just pairs those keys, so the schema does not
	 * stop duplicates. No foreign keys are declared between any tables, and favs already has the
	 * alias column here.
	 */
	private static final String SCHEMA_1 =
	  "create table stations (_id integer primary key autoincrement, " +
	  "name text, uid text, lat float, lon float, location text, status text); \n" +
	  "create table readings (_id integer primary key autoincrement, " +
	  "station_id int not null, getDate text, pubDate text); \n" +
	  "create table reading_data (_id integer primary key autoincrement, " +
	  "reading_id int not null, reading_type_key text, r_value float); \n" + 
	  "create table favs (_id integer primary key autoincrement, " +
	  "station_id int not null, fav_type text, ordinal int, alias text); \n" +
	  "create table settings (_id integer primary key autoincrement, " +
	  "setting_key text, setting_value text, setting_type text); \n" +
	  "create table reading_type(_key text, noaaName text, readingName text, loc_type_key text, ordinal integer); \n" +
	  "create table measurement_type(_key text, noaaQualifier text, measurementName text); \n" +
	  "create table default_reading_measurement (reading_type_key text, measurement_type_key text); \n" ;

	/**
	 * Always returns SCHEMA_1, so a freshly created database already matches what the upgrade
	 * steps add.
	 */
	public static String GetCurrentSchema() {
		return SCHEMA_1;
	}
	
	/**
	 * Adds favs.alias; SQLite rejects this with a duplicate-column error on a table built from
	 * SCHEMA_1, so it only fits databases at version 11.
	 */
	public final static String SCHEMA_UPRADE_001 = 
	    "alter table favs add column alias text;" ;
		
	public final static String SCHEMA_UPRADE_002 = 
	   "" ;
		
	/**
	 * Returns only the step for that exact starting version, not a chain to the latest one: from
	 * 11 it gives the alter statement, from 12 the empty SCHEMA_UPRADE_002, and from any other
	 * version an empty string. The two checks exclude each other, so the += never joins two steps.
	 */
	public static String GetMigration(int from) {
		String sql = "";
		
		if ( from == 11)
			sql += SCHEMA_UPRADE_001;
		
		if ( from == 12)
			sql += SCHEMA_UPRADE_002;

		return sql;
	}

	/**
	 * Seeds the lookup tables. Reading ordinals 1 to 13 are unique. Every
	 * default_reading_measurement key must exist in reading_type and measurement_type. LOC and STA
	 * have no default unit, and CEL and INC are never defaults. "&#176;" is the HTML entity for
	 * the degree sign, kept as it appears in page markup.
	 */
	public static String GetInitialInserts() {
		// Builds one 32-statement string: 13 reading_type rows, 8 measurement_type rows and 11
		// default pairings. loc_type_key splits the types into WTR for the wave and
		// water-temperature readings and LND for air, pressure, wind, location and station.
		// Sorting by ordinal puts Sig Wave Height (1) first and Station (13) last. Because no
		// constraints are declared, running the string twice inserts every row again.
		return 
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('ATP', 'Air Temperature', 'Air Temp', 'LND', 9); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('DWP', 'Dominant Wave Period', 'Dom Wave Period', 'WTR', 2); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('AWP', 'Average Period', 'Avg Wave Period', 'WTR', 3); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('MWD', 'Mean Wave Direction', 'Mean Wave Dir', 'WTR', 4); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('SWH', 'Significant Wave Height', 'Sig Wave Height', 'WTR', 1); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('WTP', 'Water Temperature', 'Water Temp', 'WTR', 8); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('PRS', 'Atmospheric Pressure', 'Pressure', 'LND', 10); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('PRT', 'Pressure Tendency', 'Pressure Change', 'LND', 11); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('WDR', 'Wind Direction', 'Wind Dir', 'LND', 5); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('WSP', 'Wind Speed', 'Wind Speed', 'LND', 6); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('WGU', 'Wind Gust', 'Wind Gust', 'LND', 7); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('LOC', 'Location', 'Location', 'LND', 12); \n" +
			"insert into reading_type (_key, noaaName, readingName, loc_type_key, ordinal) values ('STA', 'Station', 'Station', 'LND', 13); \n" +
			
			"insert into measurement_type (_key, noaaQualifier, measurementName) values ('FAH', '&#176;F', 'deg (F)'); \n" + 
			"insert into measurement_type (_key, noaaQualifier, measurementName) values ('DEG', '&#176;', 'deg'); \n" +
			"insert into measurement_type (_key, noaaQualifier, measurementName) values ('KNT', 'knots', 'knots'); \n" +
			"insert into measurement_type (_key, noaaQualifier, measurementName) values ('INC', 'in', 'inches'); \n" +
			"insert into measurement_type (_key, noaaQualifier, measurementName) values ('MBR', 'mb', 'mb'); \n" +
			"insert into measurement_type (_key, noaaQualifier, measurementName) values ('SEC', 'sec', 'sec'); \n" +
			"insert into measurement_type (_key, noaaQualifier, measurementName) values ('CEL', '&#176;C', 'deg (C)'); \n" +
			"insert into measurement_type (_key, noaaQualifier, measurementName) values ('FET', 'ft', 'ft'); \n" +

			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('ATP', 'FAH'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('DWP', 'SEC'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('AWP', 'SEC'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('MWD', 'DEG'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('SWH', 'FET'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('WTP', 'FAH'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('PRS', 'MBR'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('PRT', 'MBR'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('WDR', 'DEG'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('WSP', 'KNT'); \n" + 
			"insert into default_reading_measurement (reading_type_key, measurement_type_key) values ('WGU', 'KNT'); \n" ; 

	}
	
}
