/*
 * Exercises WaveWatchDatabase in three cases: a fresh database's version and seed row counts, an
 * upgrade from a version-11 file that keeps its favourites, and the cursor loader's delivery and
 * closing rules. Each test gets a new database through the AppTest constructor, so rows from one
 * test never reach another.
 */
package com.evlerio.android.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlerio.android.wave.data.FavLoader;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.evlerio.android.wave.data.WaveWatchSQL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void isCreatedAtVersion13WithItsSeedRows() {
        SQLiteDatabase db = WaveWatchDatabase.getInstance(app).getReadableDatabase();

        assertEquals(13, db.getVersion());
        assertEquals(13, DatabaseUtils.queryNumEntries(db, "reading_type"));
        assertEquals(8, DatabaseUtils.queryNumEntries(db, "measurement_type"));
        // every default pairs a reading type with a unit, as the feed parser reads them
        assertEquals(11, WaveWatchDatabase.getInstance(app).getAllDefaultReadingMeasurements().getCount());
    }

    @Test
    public void version11DatabaseUpgradesAndKeepsItsFavourites() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wavewatch"), null);
        // Recreates a version-11 file by removing the alias column from the current schema and
        // running one statement per line.
        for (String sql : WaveWatchSQL.GetCurrentSchema().replace(", alias text)", ")").split("\n")) {
            old.execSQL(sql);
        }
        old.execSQL("insert into stations (_id, name, uid) values (1, 'Station 44014 - VIRGINIA BEACH', '44014')");
        old.execSQL("insert into favs (station_id, ordinal) values (1, 9)");
        // Marking the file as version 11 makes the helper run its upgrade path up to 13 when
        // getInstance next opens it.
        old.setVersion(11);
        old.close();

        WaveWatchDatabase db = WaveWatchDatabase.getInstance(app);
        // This first use opens and upgrades the file, then adds a second favourite with an alias.
        // The assertions that follow check both the migrated row and a new one.
        db.saveFav(0, db.getStationByUID("44014").getId(), 9, "Home break");

        assertEquals(13, db.getReadableDatabase().getVersion());
        WaveWatchDatabase.FavsCursor favs = db.getFavs();
        assertEquals(2, favs.getCount());
        // The favourite that existed before the upgrade reads an empty alias, not its missing
        // column.
        assertEquals("", favs.getAlias());
        favs.moveToNext();
        assertEquals("Home break", favs.getAlias());
    }

    @Test
    public void cursorLoaderDeliversEachCursorOnceAndClosesOnlyACanceledOne() {
        WaveWatchDatabase db = WaveWatchDatabase.getInstance(app);
        FavLoader loader = new FavLoader(app, "44014");
        int[] deliveries = {0};
        // The listener only counts calls, so the assertion can tell whether deliverResult passed
        // the cursor on.
        loader.registerListener(1, (l, data) -> deliveries[0]++);
        // Starting the loader makes isStarted true, which deliverResult requires before it
        // forwards a cursor.
        loader.startLoading();
        SQLiteCursor shown = db.getFavByUid("44014");
        loader.deliverResult(shown);
        assertEquals(1, deliveries[0]);

        SQLiteCursor canceled = db.getFavByUid("44014");
        loader.onCanceled(canceled);
        assertTrue(canceled.isClosed());
        // The delivered cursor stays open because the loader still holds it as its current one.
        // Only the canceled cursor is closed.
        assertFalse(shown.isClosed());
    }
}
