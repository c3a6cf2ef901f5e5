/*
 * Receives a favourites cursor; MyFavsFragment passes each non-empty loaded cursor positioned at
 * its first row.
 */
package com.evlerio.android.wave.app;

import com.evlerio.android.wave.data.WaveWatchDatabase;

public interface PostFavsListener {
    void PostFavs(WaveWatchDatabase.FavsCursor cursor);
}
