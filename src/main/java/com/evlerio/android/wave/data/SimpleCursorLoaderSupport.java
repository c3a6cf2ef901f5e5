package com.evlerio.android.wave.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * SimpleCursorLoader for the support library's LoaderManager. It owns the last delivered cursor in
 * mCursor and closes it when it is replaced or the loader is reset. The cursor of a canceled load
 * is closed instead of being delivered.
 */
public abstract class SimpleCursorLoaderSupport extends AsyncTaskLoader<SQLiteCursor> {

    protected SQLiteCursor mCursor;

    public SimpleCursorLoaderSupport(Context context) {
        super(context);
    }

    /* Runs on a worker thread */
    @Override
    public abstract SQLiteCursor loadInBackground();

    /* Runs on the UI thread */
    @Override
    public void deliverResult(SQLiteCursor cursor) {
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

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    public void onCanceled(SQLiteCursor cursor) {
        super.onCanceled(cursor);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
