package com.evlerio.android.wave.data;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

/**
 * Owns the last delivered cursor in mCursor and closes it when it is replaced or the loader is
 * reset. The cursor of a canceled load is closed instead of being delivered.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<SQLiteCursor> {

    protected SQLiteCursor mCursor;

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    /* Runs on a worker thread */
    @Override
    public abstract SQLiteCursor loadInBackground();

    /* Runs on the UI thread */
    @Override
    public void deliverResult(SQLiteCursor cursor) {
        // Nothing will consume a result delivered after reset, so it is closed here.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // The old cursor is closed only after the new one is delivered, and never when it is the
        // same cursor, so clients do not hold a closed cursor.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            releaseResources(oldCursor);
        }
    }

    @Override
    protected boolean onCancelLoad() {
        return super.onCancelLoad();
    }

    @Override
    public void onCanceled(SQLiteCursor cursor) {
        super.onCanceled(cursor);
        releaseResources(cursor);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        releaseResources(mCursor);
    }

    private void releaseResources(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
