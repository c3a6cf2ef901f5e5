package com.evlerio.android.wave.app;

import com.evlerio.android.wave.util.PopularityList;

/**
 * Receives the follower counts once GetPopularityTask has downloaded them.
 */
public interface IPopularityAsyncListener {
    void PopularityFetched(PopularityList items);
}
