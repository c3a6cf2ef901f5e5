/*
 * Stores weather-station data in a local SQLite database: the stations, their readings and reading
 * values, favourites, and lookup tables for reading and measurement types. A single shared helper
 * creates or migrates the schema and runs every query. Each query goes through a small core method
 * that asks for a typed cursor, moves it to the first row and gives it to the caller. Each nested
 * cursor class only reads named columns from its row, so the SQL that fills it must select those
 * names. Reads and writes share one open-helper instance, so they all hit the same database file.
 */
package com.evlerio.android.wave.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;

/**
 * Open helper and data-access layer in one class; each public query returns a cursor the caller
 * must close, and each write returns a key, a count or a flag.
 */
public class WaveWatchDatabase extends SQLiteOpenHelper {
	
	/**
	 * Lazily created shared instance, guarded by the synchronized getInstance.
	 */
	private static WaveWatchDatabase instance = null;
	private static final String DATABASE_NAME = "wavewatch";
	private static final int DATABASE_VERSION = 13;
	/**
	 * Context passed to the first getInstance call; later calls do not replace it.
	 */
	private final Context mCtx;
	
	/**
	 * The first caller creates the helper, and every later call returns that same object whatever
	 * context it passes, so only one helper ever touches the database file.
	 */
	public static synchronized WaveWatchDatabase getInstance(Context ctx) {
		if (instance == null) {
			instance = new WaveWatchDatabase(ctx);
		}
		return instance;
	}	

	/**
	 * Private so that getInstance is the only way to build the helper.
	 */
	private WaveWatchDatabase(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		mCtx = ctx;
	}
	
    /**
     * Thin wrappers over the helper's own getters; both hand back the same underlying database
     * object that the helper manages.
     */
    private SQLiteDatabase getWritableDatabaseInstance() {
        return this.getWritableDatabase();
    }
	
    private SQLiteDatabase getReadableDatabaseInstance() {
        return this.getReadableDatabase();
    }

	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both scripts are split on newlines and each line runs as one execSQL call, so every
		// statement must sit whole on a single line.
		String[] sql = WaveWatchSQL.GetCurrentSchema().split("\n");
		String[] inserts = WaveWatchSQL.GetInitialInserts().split("\n");
		try {
			// The schema is committed in its own transaction before the inserts start, so the
			// tables exist when the seed rows go in.
			db.beginTransaction();
			execMultipleSQL(db, sql);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.beginTransaction();
			execMultipleSQL(db, inserts);
			db.setTransactionSuccessful();			
		} catch(SQLException e) {
			Log.e("Error creating db", e.toString());
			throw e;
		} finally {
			// Closes the inserts transaction, or whichever transaction is open when an
			// SQLException is logged and rethrown.
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("WaveWatch", "Starting db update");
		// Runs one migration step per version, each in its own transaction; going from 10 to 13
		// runs steps 10, 11 and 12 in that order.
		for (int ixVersion = oldVersion; ixVersion < newVersion; ixVersion++) {
			db.beginTransaction();
			try {
				// If a step throws, only that step is rolled back before the exception leaves, and
				// the steps already committed stay in place.
				String[] ugSql = WaveWatchSQL.GetMigration(ixVersion).split("\n");
				execMultipleSQL(db, ugSql);		
				db.setTransactionSuccessful();
			} catch(SQLException e) {
				Log.e("Error updating db", e.toString());
				throw e;
			} finally {
				db.endTransaction();			
			}			
		}
	}

	private void execMultipleSQL(SQLiteDatabase db, String[] sql)
	{
	    // Blank or whitespace-only lines are skipped, because the scripts are split on every
	    // newline and that leaves empty entries behind.
	    for( String s : sql )
	        if (s.trim().length()>0)
	            db.execSQL(s);
	}

	/**
	 * Returns every station as id, name and uid; an empty table gives a cursor with no rows rather
	 * than null.
	 */
	public StationsCursor getStations() {
		StationsCursor c = null;
	
		String sql =  "select _id, name, uid FROM stations;";
		SQLiteDatabase db = this.getReadableDatabaseInstance();
		
		try {
			c = (StationsCursor ) db.rawQueryWithFactory(
					new StationsCursor.Factory(), sql, null, null);
			
			// moveToFirst returns false on an empty result, so callers must check the row count or
			// position themselves before reading any columns.
			c.moveToFirst();
		} catch(SQLException e) {
			Log.e("Error querying db", e.toString());
		    if (c != null) c.close();
		    Log.e("DB", e.toString());
			throw e;
		}
		// The caller owns the cursor and must close it; it is closed here only when the query
		// throws.
		return c;
	}
	
	public StationsCursor getStationById(long Id) {
		// The id is formatted as a number, so an id of 7 yields "where _id = 7".
		String sql =  String.format("select _id, name, uid FROM stations where _id = %d", Id);
		return getStationsCursorCore(sql);
	}	
	
	public StationsCursor getStationByUID(String stationUID) {
		// Quotes in the uid are doubled by escapeSql, so a uid of a'b becomes 'a''b' inside the
		// literal.
		String sql =  String.format("select _id, name, uid FROM stations where uid = '%s'", escapeSql(stationUID));
		return getStationsCursorCore(sql);
	}
	
	public StationsCursor getFavStations() {
		// Column aliases keep the names _id, name and uid that StationsCursor reads, and the inner
		// join to favs limits the rows to stations that are favourites.
		String sql =  "select s._id as _id, s.name as name, s.uid as uid FROM stations s " +
				"JOIN favs f on s._id = f.station_id";	
		
		return getStationsCursorCore(sql);
	}
	
	/**
	 * Shared runner for station queries: the factory makes rawQueryWithFactory build a
	 * StationsCursor, which is what makes the cast safe.
	 */
	private StationsCursor getStationsCursorCore(String sql){
		StationsCursor c = null;
		SQLiteDatabase db = this.getReadableDatabaseInstance();
		
		try {
			c = (StationsCursor ) db.rawQueryWithFactory(
					new StationsCursor.Factory(), sql, null, null);
			
			c.moveToFirst();
		} catch(SQLException e) {
			Log.e("Error querying db", e.toString());
		    if (c != null) c.close();
		    Log.e("DB", e.toString());
			throw e;
		}
		return c;
	}
	
	/**
	 * Inserts a station unless its uid is already stored exactly once; in that case it only
	 * refreshes the coordinates, and only when latLng is non-null.
	 */
	public void addStation(String stationUID, String stationName, LatLng latLng) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select count(*) from stations where uid = '" + escapeSql(stationUID) + "';";//cursor is returned
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			// A count of exactly 1 counts as already present; any other count falls through to the
			// insert below.
			if (c.moveToFirst() && c.getInt(0) == 1) {
				if (latLng != null) {
					ContentValues vals = new ContentValues();
					vals.put("lat", latLng.latitude);
					vals.put("lon", latLng.longitude);

					// Updates lat and lon for the matching uid, and keeps the stored name as it
					// is.
					db.update("stations", vals, "uid = ?", new String[] {String.valueOf(stationUID)});
				}
				// Returning inside try still runs the finally block, so the count cursor is closed
				// on this path too.
				return;
			}
		} catch (SQLException e) {
			Log.e("Error querying db", e.toString());
			throw e;
		} catch (Exception ex) {
			throw ex;
		}  finally {
		  	if (c != null)  {
		  	  	c.close();
		  	}
		}
		// Reached only after the count cursor has been closed in finally.
		db = this.getWritableDatabase();
		try {
			
			ContentValues vals = new ContentValues();
			vals.put("uid", stationUID);
			vals.put("name", stationName);
			if (latLng != null) {
				vals.put("lat", latLng.latitude);
				vals.put("lon", latLng.longitude);
			}
			// When latLng is null the row is inserted without lat and lon, and those columns take
			// whatever defaults the schema gives them.
			db.insert("stations", null, vals);
		} catch(SQLException e2) {
			Log.e("Error querying db", e2.toString());
			throw e2;
		}
		
	}

	/**
	 * Returns a ReadingsCursor holding only reading_id, so among its getters only getId works on
	 * it; other getters throw because getColumnIndexOrThrow finds no such column.
	 */
	public ReadingsCursor checkReadingExists(long stationID, String pubDate) {
		ReadingsCursor c = null;
		
		// The reading matches only when both the station id and the exact pubDate string are
		// equal.
		String sql  = "Select r._id as reading_id from readings r Where r.station_id = %d AND r.pubDate = '%s'";
		sql = String.format(sql, stationID, escapeSql(pubDate));
		sql = String.format(sql, pubDate);
		
		SQLiteDatabase db = this.getReadableDatabaseInstance();
		
		try {
			c = (ReadingsCursor) db.rawQueryWithFactory(
					new ReadingsCursor.Factory(), sql, null, null);
			
			c.moveToFirst();
		} catch(SQLException e) {
			Log.e("Error querying db", e.toString());
		    if (c != null) c.close();
			throw e;
		}
		return c;	
	}

	/**
	 * Builds one row per value of a single reading, using the same column list that ReadingsCursor
	 * getters expect.
	 */
	public ReadingsCursor getReadingById(long ReadingId) {
		String selectSQL = "SELECT " +
				//pk
				"d._id, " +
				//reading supertype
		        "d.reading_id, r.station_id, s.name as stationName, ifnull(f.alias,'') as alias, r.getDate, r.pubDate, " +
				//reading subtype
				"d.reading_type_key, d.r_value as readingValue, rt.noaaName, rt.readingName, rt.loc_type_key, " +
				//to do--get measurement from station or station_type
				"m.noaaQualifier, m.measurementName as uom, " +
				"m._key as uom_key " +
				"FROM stations s " +
				"join readings r on s._id = r.station_id " +
				"join reading_data d on r._id = d.reading_id " +
				"join reading_type rt on d.reading_type_key = rt._key " +
				"join default_reading_measurement rm on rt._key = rm.reading_type_key " +
				"join measurement_type m on rm.measurement_type_key = m._key " +
				"left join favs f on s._id = f.station_id ";

		// Rows come back in the display order stored in reading_type.ordinal.
		String sql  = selectSQL + "WHERE d.reading_id = %d order by rt.ordinal";
		sql = String.format(sql, ReadingId);

		return getReadingsCursorCore(sql);
	}
	
	/**
	 * Inner joins to default_reading_measurement and measurement_type drop any value whose reading
	 * type has no default measurement, while the left join on favs keeps stations that are not
	 * favourites, with alias set to ''.
	 */
	public ReadingsCursor getLastReadingForStation(String station_uid) {
		String selectSQL = "SELECT " +
				//pk
				"d._id, " +
				//reading supertype
				"d.reading_id, r.station_id, s.name as stationName, ifnull(f.alias,'') as alias, r.getDate, r.pubDate, " +
				//reading subtype
				"d.reading_type_key, d.r_value as readingValue, rt.noaaName, rt.readingName, rt.loc_type_key, " +
				//to do--get measurement from station or station_type
				"m.noaaQualifier, m.measurementName as uom, " +
				"m._key as uom_key " +
				"FROM stations s " +
				"join readings r on s._id = r.station_id " +
				"join reading_data d on r._id = d.reading_id " +
				"join reading_type rt on d.reading_type_key = rt._key " +
				"join default_reading_measurement rm on rt._key = rm.reading_type_key " +
				"join measurement_type m on rm.measurement_type_key = m._key " +
				"left join favs f on s._id = f.station_id ";

		// The subquery picks the highest readings _id for the uid; a station with no readings
		// yields NULL, IN matches nothing, and the cursor comes back empty.
		String sql  = selectSQL + "WHERE d.reading_id IN (select max(r._id) from stations s join readings r on s._id = r.station_id WHERE s.uid = '%s') order by rt.ordinal";
		sql = String.format(sql, escapeSql(station_uid));

		return getReadingsCursorCore(sql);
	}
	
	/**
	 * Shared runner for ReadingsCursor queries with the same rules as the station runner: it moves
	 * to the first row, closes the cursor and rethrows on SQLException, and otherwise leaves
	 * closing to the caller.
	 */
	private ReadingsCursor getReadingsCursorCore(String sql) {
		ReadingsCursor c = null;
		SQLiteDatabase db = this.getReadableDatabaseInstance();
		
		try {
			c = (ReadingsCursor) db.rawQueryWithFactory(
					new ReadingsCursor.Factory(), sql, null, null);
			
			c.moveToFirst();
		} catch(SQLException e) {
			Log.e("Error querying db", e.toString());
		    if (c != null) c.close();
			throw e;
		}
		return c;	
	}

	/**
	 * Inserts a new reading with all its values, or updates the header row of an existing one;
	 * which path runs depends on whether reading.getID() is positive.
	 */
	public long saveReading(Reading reading) {
		long reading_key = 0;
		String _id = String.valueOf(reading.getID());
	
		ContentValues vals = new ContentValues();
		vals.put("station_id", reading.getStationID());
		vals.put("getDate", reading.getGetDateString());
		vals.put("pubDate", reading.getPubDate());

		SQLiteDatabase db = this.getWritableDatabaseInstance();
		try {
			// Update path: only the readings row is changed, reading_data is left as it is, and
			// the value returned is what SQLiteDatabase.update gives back.
			if (reading.getID() > 0) {
				reading_key = db.update("readings", vals, "_id = ?", new String[] { _id });
			}
			else {
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
				reading_key = db.insert("readings", null, vals);

				// Zero or a negative key stops here with 0, before any child rows are written
				// against a row that does not exist.
				if (reading_key <= 0) {
					return 0;
				}
				// Each ReadingData becomes one reading_data row linked to the new reading by
				// reading_key; a reading with three values adds three rows.
				Iterator<ReadingData> rIterator = reading.getReadingData().iterator();
				while (rIterator.hasNext()) {
					ReadingData readingData = rIterator.next();
					ContentValues valsD = new ContentValues();
					valsD.put("reading_id", reading_key);
					valsD.put("reading_type_key", readingData.getRKey());
					valsD.put("r_value", readingData.getRVal());
					
					db.insert("reading_data", null, valsD);
				}
			}
			
		} catch(SQLException e2) {
			Log.e("Error querying db", e2.toString());
			throw e2;
		}	
		return reading_key;
	}
	
	public ReadingTypeCursor getAllReadingTypes() {
		ReadingTypeCursor c = null;

		// WHERE 1=1 applies no filter, so every reading type is returned.
		String sql =  "SELECT _key, noaaName, readingName FROM reading_type t WHERE 1=1";
		SQLiteDatabase db = this.getReadableDatabaseInstance();
		
		try {
			c = (ReadingTypeCursor ) db.rawQueryWithFactory(
					 new ReadingTypeCursor.Factory(), sql, null, null);
			
			c.moveToFirst();
		} catch(SQLException e) {
			Log.e("Error querying db", e.toString());
		    if (c != null) c.close();
			throw e;

		}
		return c;
	}	
	
	/**
	 * Returns every measurement type as _key, noaaQualifier and measurementName for
	 * MeasurementTypeCursor.
	 */
	public MeasurementTypeCursor getAllMeasurementTypes() {
        MeasurementTypeCursor c = null;

        String sql =  "SELECT _key, noaaQualifier, measurementName FROM measurement_type t WHERE 1=1";
        SQLiteDatabase db = this.getReadableDatabaseInstance();

        try {
            c = (MeasurementTypeCursor ) db.rawQueryWithFactory(
                     new MeasurementTypeCursor.Factory(), sql, null, null);

            c.moveToFirst();
        } catch(SQLException e) {
            Log.e("Error querying db", e.toString());
            if (c != null) c.close();
            throw e;
        }
        return c;
	}
	
	public DefaultReadingMeasurementCursor getAllDefaultReadingMeasurements() {
        DefaultReadingMeasurementCursor c = null;

        // Inner joins mean a default pairing appears only when both its reading type and its
        // measurement type exist.
        String sql =  "SELECT d.reading_type_key, d.measurement_type_key, " +
                      "r.readingName, r.noaaName, m.measurementName, m.noaaQualifier " +
                      "FROM default_reading_measurement d join reading_type r on r._key = d.reading_type_key " +
                      "join measurement_type m on m._key = d.measurement_type_key WHERE 1=1";
        SQLiteDatabase db = this.getReadableDatabaseInstance();

        try {
            c = (DefaultReadingMeasurementCursor) db.rawQueryWithFactory(
                    new DefaultReadingMeasurementCursor.Factory(), sql, null, null);

            c.moveToFirst();
        } catch(SQLException e) {
            Log.e("Error querying db", e.toString());
            if (c != null) c.close();
            throw e;
        }
        return c;
	}
	
	/**
	 * Returns the pivoted history of one station, newest reading first; DEFAULT_FROM joins favs,
	 * so a station that is not a favourite gives an empty cursor.
	 */
	public StationHistoryCursor getStationHistory(long stationId) {
		String sql =  StationHistoryCursor.DEFAULT_SELECT;
		String stationHistoryFrom = StationHistoryCursor.DEFAULT_FROM;
		
		//append station filter
		stationHistoryFrom = stationHistoryFrom.replace("WHERE 1=1", String.format("WHERE r.station_id = %d", stationId));
		sql = String.format("%s %s", sql, stationHistoryFrom);
		// Sorting by r._id descending puts the most recently inserted reading first.
		sql = String.format("%s Order By r._id desc", sql);
		
		return getStationHistoryCursorCore(sql);
	}
	
	/**
	 * Returns one pivoted row per favourite station, holding only its latest reading and sorted by
	 * station name.
	 */
	public StationHistoryCursor getLastReadingForAllFavs() {
		String sql =  StationHistoryCursor.DEFAULT_SELECT;
				
		// The derived table LastReading holds, for each favourite station, the highest readings
		// _id, which is taken to be its latest reading.
		String nestedFavSelect = "(select r.station_id as station_id, max(r._id) as reading_id from favs f join stations s " +
				"ON s._id = f.station_id join readings r ON s._id = r.station_id GROUP BY f.station_id) as LastReading";
		// Joining on both station_id and reading_id keeps only that latest reading, and the GROUP
		// BY folds its reading_data rows into one pivoted row.
		String stationJoin = "FROM stations s JOIN favs f on s._id = f.station_id JOIN readings r ON s._id = r.station_id " +		
		        "JOIN reading_data d ON r._id = d.reading_id JOIN %s on LastReading.station_id = r.station_id and LastReading.reading_id = r._id GROUP BY r._id, r.station_id, r.pubDate, s.name, s.uid, f.alias ";
		stationJoin = String.format(stationJoin, nestedFavSelect);
		sql = String.format("%s %s Order By s.name", sql, stationJoin);
						
        return getStationHistoryCursorCore(sql);
	}

	private StationHistoryCursor getStationHistoryCursorCore(String sql) {
		StationHistoryCursor c = null;
		SQLiteDatabase db = this.getReadableDatabaseInstance();
				
		try {
			c = (StationHistoryCursor) db.rawQueryWithFactory(
					new StationHistoryCursor.Factory(), sql, null, null);
			
			c.moveToFirst();
		} catch(SQLException e) {
			Log.e("Error querying db", e.toString());
		    if (c != null) c.close();
		    Log.e("DB", e.toString());
			throw e;
		}
		
		return c;
	}	
	
	/**
	 * Deletes every reading of the station except the one with the highest _id, together with
	 * their values; it returns 1 whenever no SQLException is thrown.
	 */
	public int deleteStationHistory(long StationId){
		
		SQLiteDatabase db = this.getWritableDatabaseInstance();	
		
		// Selects ids lower than the station's highest reading id; for readings 5, 8 and 12 it
		// picks 5 and 8 and keeps 12.
		String nested_sql = "Select _id From readings r join " +
                "(select station_id, max(_id) as reading_id from readings " +
                "group by station_id) as LastReading on " +
                "r.station_id = LastReading.station_id " +
                "and r._id < LastReading.reading_id " +
                "And r.station_id = %d";
		nested_sql = String.format(nested_sql, StationId);
		
		String child_sql = "Delete From reading_data Where reading_id IN (%s)";
		child_sql = String.format(child_sql, nested_sql);
		
		String parent_sql = "Delete From readings Where _id IN (%s)";
		parent_sql = String.format(parent_sql, nested_sql);
		
		  
		try {
			// Values are deleted before their parents because the nested select finds targets
			// through the readings table, and deleting readings first would leave their
			// reading_data rows with no matches.
			db.execSQL(child_sql);
			db.execSQL(parent_sql);
			
		} catch(SQLException e) {
			Log.e("Error querying db", e.toString());
			throw e;
		}
		
		return 1;
		
	}
	
	/**
	 * Lists every favourite with station name, uid, alias and the pubDate of its latest reading.
	 */
	public FavsCursor getFavs() {
		String sql =  FavsCursor.DEFAULT_SELECT;
		return getFavsCursorCore(sql);
	}
	
	/**
	 * Selects f.* alongside the station columns, so this cursor has the favs columns such as
	 * station_id and ordinal but no pubDate.
	 */
	public FavsCursor getFavByUid(String uid) {
		String sql =  "Select f.*, s.name as stationName, s.uid as stationUid " +
				"From favs f join stations s on s._id = f.station_id " +
				"Where s.uid = '%s'";
		
		sql = String.format(sql, escapeSql(uid));
		return getFavsCursorCore(sql);
	}
	
	/**
	 * DEFAULT_SELECT ends with its joins, so the WHERE can be appended directly after it.
	 */
	public FavsCursor getFavByStation(long stationId) {
		String sql =  FavsCursor.DEFAULT_SELECT;
		sql = String.format("%s Where f.station_id = %d", sql, stationId);
		return getFavsCursorCore(sql);
	}
	
	/**
	 * Shared runner for FavsCursor queries; it closes the cursor on SQLException and otherwise
	 * returns it open, positioned on the first row if there is one.
	 */
	private FavsCursor getFavsCursorCore(String sql) {
		FavsCursor c = null;
		SQLiteDatabase db = this.getReadableDatabaseInstance();
		
		try {
			c = (FavsCursor) db.rawQueryWithFactory(
					new FavsCursor.Factory(), sql, null, null);
			
			c.moveToFirst();
		} catch(SQLException e) {
			Log.e("Error querying db", e.toString());
		    if (c != null) c.close();
		    Log.e("DB", e.toString());
			throw e;
		}
		
		return c;
	}	
	
	/**
	 * An id of 0 inserts a new favourite and returns its new row id, or -1 if
	 * SQLiteDatabase.insert fails; any other id updates that row and returns the same id.
	 */
	public long saveFav(long id, long stationId, int ordinal, String alias){
		ContentValues vals = new ContentValues();
		vals.put("station_id", stationId);
		vals.put("ordinal", ordinal);
		vals.put("alias", alias);
		
		long _key = 0;
		SQLiteDatabase db = this.getWritableDatabaseInstance();
		try {
			// Zero is the only value treated as new; a negative id goes down the update path.
			if (id == 0) {
				_key = db.insert("favs", null, vals);
			}
			else {
				db.update("favs", vals, "_id = ?", new String[] { String.valueOf(id) });
				_key = id;
			}
			
		} catch(SQLException e2) {
			Log.e("Error querying db", e2.toString());
			throw e2;
		}	
		return _key;
	}
	
	/**
	 * Removes every favourite for the station id and returns how many rows were deleted, which is
	 * 0 when none matched.
	 */
	public int deleteFav(long station_id) {
		SQLiteDatabase db = this.getWritableDatabaseInstance();
		try {
			return db.delete("favs", "station_id = ?", new String[] { String.valueOf(station_id) });
			
		} catch(SQLException e2) {
			Log.e("Error querying db", e2.toString());
			throw e2;
		}
	}	
	
	/**
	 * Deletes favourites by station uid through a subquery; execSQL reports no count, so true only
	 * means that nothing threw.
	 */
	public boolean deleteFav(String station_uid) {
		SQLiteDatabase db = this.getWritableDatabaseInstance();
		
		String sql =  "Delete From favs " + 
					  "Where station_id in (Select _id From stations where uid = '%s')";
		
		sql = String.format(sql, escapeSql(station_uid));
		
		try {
			db.execSQL(sql);
			
		} catch(SQLException e2) {
			Log.e("Error querying db", e2.toString());
			throw e2;
		}
		
		return true;
	}	
	
	/**
	 * Typed view over reading rows; which getters work depends on the columns the query selected.
	 */
	public static class ReadingsCursor extends SQLiteCursor {

		/**
		 * Private factory handed to rawQueryWithFactory so the outer queries get a ReadingsCursor
		 * back.
		 */
		private static class Factory implements SQLiteDatabase.CursorFactory{
			@Override
			public Cursor newCursor(
					SQLiteDatabase db,
					SQLiteCursorDriver masterQuery,
					String editTable,
					SQLiteQuery query){
				return new ReadingsCursor(db, masterQuery, editTable, query);
			}
		}
		
		/**
		 * One row per reading value, with the station name, an alias that falls back to '' and the
		 * default unit of measure for the reading type.
		 */
		public static final String DEFAULT_SELECT = "SELECT " +
				//pk
				"d._id, " +
				//reading supertype
		        "d.reading_id, r.station_id, s.name as stationName, ifnull(f.alias,'') as alias, r.getDate, r.pubDate, " +
				//reading subtype
				"d.reading_type_key, d.r_value as readingValue, rt.noaaName, rt.readingName, rt.loc_type_key, " +
				//to do--get measurement from station or station_type
				"m.noaaQualifier, m.measurementName as uom, " +
				"m._key as uom_key " +
				"FROM stations s " +
				"join readings r on s._id = r.station_id " +
				"join reading_data d on r._id = d.reading_id " +
				"join reading_type rt on d.reading_type_key = rt._key " +
				"join default_reading_measurement rm on rt._key = rm.reading_type_key " +
				"join measurement_type m on rm.measurement_type_key = m._key " +
				"left join favs f on s._id = f.station_id ";
		
		/**
		 * Adds avg_reading, the mean of r_value per station and reading type over all stored
		 * readings, rounded to one decimal; values 1.24 and 1.30 average 1.27 and give 1.3, and no
		 * average gives 0. It has no stationName or alias columns.
		 */
		public static final String AVG_SELECT = "SELECT " +
				//pk
				"d._id, " +
				//reading supertype
		        "d.reading_id, r.station_id, r.getDate, r.pubDate, " +
				//reading subtype
				"d.reading_type_key, d.r_value as readingValue, rt.noaaName, rt.readingName, rt.loc_type_key, " +
				//to do--get measurement from station or station_type
				"m.noaaQualifier, m.measurementName as uom, " +
				"m._key as uom_key, " +
				"round(ifnull(averages.avg_reading, 0), 1) as avg_reading " +
				"FROM readings r " +
				"join reading_data d on r._id = d.reading_id " +
				"join reading_type rt on d.reading_type_key = rt._key " +
				"join default_reading_measurement rm on rt._key = rm.reading_type_key " +
				"join measurement_type m on rm.measurement_type_key = m._key " +
				"left join (select a.station_id as station_id, b.reading_type_key as reading_type_key, " +
				"Avg(b.r_value) as 'avg_reading' " +
				"FROM readings a join reading_data b on a._id = b.reading_id " +
				"group by a.station_id, b.reading_type_key " +
				") as 'averages' " +
				"on averages.station_id = r.station_id and averages.reading_type_key = d.reading_type_key";
		
		/**
		 * Built only by the nested Factory.
		 */
		private ReadingsCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver,
				String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		//reading supertype
		public long getId() {
			// Returns the parent readings id, not the reading_data _id.
			return getLong(getColumnIndexOrThrow("reading_id"));
		}	
		
		public int getStationId() {
			return getInt(getColumnIndexOrThrow("station_id"));
		}	
		
		public String getStationName() {
			return getString(getColumnIndexOrThrow("stationName"));
		}
		
		public String getAlias() {
		    return getString(getColumnIndexOrThrow("alias"));
		}
		//reading
		public String getGetDate() {
		    return getString(getColumnIndexOrThrow("getDate"));
		}
		
		public String getPubDate() {
		    return getString(getColumnIndexOrThrow("pubDate"));
		}

		//reading subtype
		public String getRKey() {
		    return getString(getColumnIndexOrThrow("reading_type_key"));
		}
		
		public float getRValue() {
		    return getFloat(getColumnIndexOrThrow("readingValue"));
		}
		
		public String getReadingNoaaName() {
		    return getString(getColumnIndexOrThrow("noaaName"));
		}

		public String getReadingName() {
		    return getString(getColumnIndexOrThrow("readingName"));
		}		
		
		public String getMeasurementNoaaQualifier() {
		    return getString(getColumnIndexOrThrow("noaaQualifier"));
		}

		public String getMeasurementName() {
		    return getString(getColumnIndexOrThrow("uom"));
		}
		
		public String getLocationTypeKey() {
		    return getString(getColumnIndexOrThrow("loc_type_key"));
		}
		
		/**
		 * Works only on AVG_SELECT rows; on the other queries avg_reading is missing and
		 * getColumnIndexOrThrow throws.
		 */
		public float getAvgReading() {
			return getFloat(getColumnIndexOrThrow("avg_reading"));
		}
	}
	
	/**
	 * Typed view over station rows; the query must select _id, name and uid under those names.
	 */
	public static class StationsCursor extends SQLiteCursor {

		private static class Factory implements SQLiteDatabase.CursorFactory{
			@Override
			public Cursor newCursor(
					SQLiteDatabase db,
					SQLiteCursorDriver masterQuery,
					String editTable,
					SQLiteQuery query){
				return new StationsCursor(db, masterQuery, editTable, query);
			}
		}
		
		private StationsCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver,
				String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
		}
		
		/**
		 * Column _id, which the favourites query keeps through its alias.
		 */
		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}
		
		public String getName() {
		    return getString(getColumnIndexOrThrow("name"));
		}
		
		public String getUid() {
		    return getString(getColumnIndexOrThrow("uid"));
		}					
	}
	
	/**
	 * Typed view over reading_type rows returned by getAllReadingTypes.
	 */
	public static class ReadingTypeCursor extends SQLiteCursor {

		private static class Factory implements SQLiteDatabase.CursorFactory{
			@Override
			public Cursor newCursor(
					SQLiteDatabase db,
					SQLiteCursorDriver masterQuery,
					String editTable,
					SQLiteQuery query){
				return new ReadingTypeCursor(db, masterQuery, editTable, query);
			}
		}
		
		private ReadingTypeCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver,
				String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
		}
		
		public String getKey() {
			return getString(getColumnIndexOrThrow("_key"));
		}
		
		public String getNoaaName() {
		    return getString(getColumnIndexOrThrow("noaaName"));
		}
		
		public String getReadingName() {
		    return getString(getColumnIndexOrThrow("readingName"));
		}				
	}
	
	/**
	 * Typed view over measurement_type rows returned by getAllMeasurementTypes.
	 */
	public static class MeasurementTypeCursor extends SQLiteCursor {

		private static class Factory implements SQLiteDatabase.CursorFactory{
			@Override
			public Cursor newCursor(
					SQLiteDatabase db,
					SQLiteCursorDriver masterQuery,
					String editTable,
					SQLiteQuery query){
				return new MeasurementTypeCursor(db, masterQuery, editTable, query);
			}
		}
		
		private MeasurementTypeCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver,
				String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
		}
		
		public String getKey() {
			return getString(getColumnIndexOrThrow("_key"));
		}
		
		public String getNoaaQualifier() {
		    return getString(getColumnIndexOrThrow("noaaQualifier"));
		}
		
		public String getMeasurementName() {
		    return getString(getColumnIndexOrThrow("measurementName"));
		}				
	}
	
	/**
	 * Typed view over the joined default pairings, giving both keys and the names from each side.
	 */
	public static class DefaultReadingMeasurementCursor extends SQLiteCursor {

        private static class Factory implements SQLiteDatabase.CursorFactory{
            @Override
            public Cursor newCursor(
                    SQLiteDatabase db,
                    SQLiteCursorDriver masterQuery,
                    String editTable,
                    SQLiteQuery query){
                return new DefaultReadingMeasurementCursor(db, masterQuery, editTable, query);
            }
        }

        private DefaultReadingMeasurementCursor(SQLiteDatabase db,
                SQLiteCursorDriver driver,
                String editTable,
                SQLiteQuery query) {
            super(db, driver, editTable, query);
        }

        public String getReadingTypeKey() {
            return getString(getColumnIndexOrThrow("reading_type_key"));
        }

        public String getMeasurementTypeKey() {
            return getString(getColumnIndexOrThrow("measurement_type_key"));
        }

        public String getReadingNoaaName() {
            return getString(getColumnIndexOrThrow("noaaName"));
        }

        public String getReadingName() {
            return getString(getColumnIndexOrThrow("readingName"));
        }

        public String getMeasurementName() {
            return getString(getColumnIndexOrThrow("measurementName"));
        }

        public String getMeasurementNoaaQualifier() {
            return getString(getColumnIndexOrThrow("noaaQualifier"));
        }
    }	
	
	/**
	 * Typed view over pivoted rows, where each row is one reading and each reading type becomes
	 * its own column.
	 */
	public static class StationHistoryCursor extends SQLiteCursor {

		private static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver masterQuery, String editTable,
					SQLiteQuery query) {
				return new StationHistoryCursor(db, masterQuery, editTable, query);
			}
		}
		
		/**
		 * substr drops the last four characters of pubDate, so a 20-character value comes back
		 * with 16. Each MAX(case …) pivots one reading type; types with no row fall back to -1, so
		 * a reading with ATP 20.5 and no WTP gives AirTemp 20.5 and WaterTemp -1.
		 */
		public static final String DEFAULT_SELECT = "SELECT " +
				//reading supertype
				"r._id as _id, r.station_id as station_id, substr(r.pubDate,1,length(r.pubDate)-4) as pubDate, " +
				//station
				"s.name as stationName, ifnull(f.alias, '') as alias, s.uid as uid, " + 
				//reading subtypes----
				//air temp
				"MAX(case when d.reading_type_key = 'ATP' then d.r_value else -1 end) as 'AirTemp', " +
				//water temp
				"MAX(case when d.reading_type_key = 'WTP' then d.r_value else -1 end) as 'WaterTemp', " + 
				//Pres
				"MAX(case when d.reading_type_key = 'PRS' then d.r_value else -1 end) as 'Pressure', " + 
				//PresChg
				"MAX(case when d.reading_type_key = 'PRT' then d.r_value else -1 end) as 'PressureChange', " +				
				//WindDir
				"MAX(case when d.reading_type_key = 'WDR' then d.r_value else -1 end) as 'WindDirection', " +				
				//WindSpeed
				"MAX(case when d.reading_type_key = 'WSP' then d.r_value else -1 end) as 'WindSpeed', " +
				//WindGust
				"MAX(case when d.reading_type_key = 'WGU' then d.r_value else -1 end) as 'WindGust', " +
				//DomWavePeriod
				"MAX(case when d.reading_type_key = 'DWP' then d.r_value else -1 end) as 'DomWavePeriod', " +				
				//AvgWavePeriod
				"MAX(case when d.reading_type_key = 'AWP' then d.r_value else -1 end) as 'AvgWavePeriod', " +
				//WaveDirection
				"MAX(case when d.reading_type_key = 'MWD' then d.r_value else -1 end) as 'WaveDirection', " +
				//WaveHeight
				"MAX(case when d.reading_type_key = 'SWH' then d.r_value else -1 end) as 'WaveHeight'";
		
		/**
		 * WHERE 1=1 is a placeholder that getStationHistory replaces, and the GROUP BY collapses
		 * each reading's values into one row.
		 */
		public static final String DEFAULT_FROM = "FROM readings r " + 
		        "JOIN stations s ON s._id = r.station_id " +
		        "JOIN favs f on s._id = f.station_id " +
		        "JOIN reading_data d ON r._id = d.reading_id " +
		        "WHERE 1=1 " +
		        "GROUP BY r._id, r.station_id, r.pubDate, s.name, f.alias, s.uid ";
		
		private StationHistoryCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
				String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}
		
		/**
		 * Columns come from DEFAULT_SELECT aliases, so any SQL used with this cursor must keep
		 * those names.
		 */
		public int getStationId() {
			return getInt(getColumnIndexOrThrow("station_id"));
		}
		
		public String getStationName() {
			return getString(getColumnIndexOrThrow("stationName"));
		}
		
		public String getUid() {
			return getString(getColumnIndexOrThrow("uid"));
		}
		
		public String getPubDate() {
		    return getString(getColumnIndexOrThrow("pubDate"));
		}
		
		/**
		 * A value of -1 means the reading had no row of this type.
		 */
		public float getWindSpeed() {
			return getFloat(getColumnIndexOrThrow("WindSpeed"));
		}

		public float getWindGust() {
			return getFloat(getColumnIndexOrThrow("WindGust"));
		}		

		public float getWindDirection() {
			return getFloat(getColumnIndexOrThrow("WindDirection"));
		}

		public float getWaveDirection() {
			return getFloat(getColumnIndexOrThrow("WaveDirection"));
		}
		
		public float getDomWavePeriod() {
			return getFloat(getColumnIndexOrThrow("DomWavePeriod"));
		}
		
		public float getWaveHeight() {
			return getFloat(getColumnIndexOrThrow("WaveHeight"));
		}
				
		public String getAlias() {
		    return getString(getColumnIndexOrThrow("alias"));
		}	
	}	
	
	/**
	 * Typed view over favourite rows; the available columns differ between DEFAULT_SELECT and
	 * getFavByUid.
	 */
	public static class FavsCursor extends SQLiteCursor {

		private static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db,
									SQLiteCursorDriver masterQuery, String editTable,
									SQLiteQuery query) {
				return new FavsCursor(db, masterQuery, editTable, query);
			}
		}
		
		
		/**
		 * Both joins to readings are left joins, so a favourite with no readings still appears,
		 * with a null pubDate.
		 */
		public static final String DEFAULT_SELECT = "select s._id, s.name as stationName, s.uid as stationUid, " + 
						"r.pubDate, ifnull(f.alias, '') as alias " +
						"FROM stations s " + 
						"inner join favs f on s._id = f.station_id " + 
						"left join (select max(_id) as rmaxid, station_id  from readings group by station_id) rmax " + 
						"on s._id = rmax.station_id " +
						"left join readings r on rmax.rmaxid = r._id ";
						
		private FavsCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
				String editTable, SQLiteQuery query)
		{
			super(db, masterQuery, editTable, query);
		}
			
		/**
		 * Reads _id, which is the station id under DEFAULT_SELECT; the value is boxed into an
		 * Integer.
		 */
		public Integer getId() {
			return getInt(getColumnIndexOrThrow("_id"));
		}
		
		public Integer getStationId() {
			return getInt(getColumnIndexOrThrow("station_id"));
		}
		
		/**
		 * Only getFavByUid selects ordinal, through f.*; on DEFAULT_SELECT rows this getter
		 * throws.
		 */
		public Integer getOrdinal() {
			return getInt(getColumnIndexOrThrow("ordinal"));
		}
		
		public String getAlias() {
			return getString(getColumnIndexOrThrow("alias"));
		}
		
		public String getStationName() {
			return getString(getColumnIndexOrThrow("stationName"));
		}
		
		public String getStationUid() {
			return getString(getColumnIndexOrThrow("stationUid"));
		}
		
		/**
		 * Only present under DEFAULT_SELECT, where it is the pubDate of the station's latest
		 * reading.
		 */
		public String getPubDate() {
			return getString(getColumnIndexOrThrow("pubDate"));
		}
	}	
}
