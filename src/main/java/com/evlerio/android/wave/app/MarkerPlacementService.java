package com.evlerio.android.wave.app;

import android.app.FragmentManager;
import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlerio.android.wave.data.RSSFeed;
import com.evlerio.android.wave.data.RSSItem;
import com.evlerio.android.wave.util.LocalSettings;
import com.evlerio.android.wave.util.MarkerFactory;
import com.evlerio.android.wave.util.Popularity;
import com.evlerio.android.wave.util.PopularityList;

/**
 * Replaces the map's markers with one per feed item and one, with no title and no snippet, at the
 * current location. A station marker's snippet is its uid, which the info window and its click
 * read back, and its pin carries the station's follower count.
 */
public class MarkerPlacementService {
    private final Context mContext;
    private final LocalSettings mSettings;
    private final GoogleMap mMap;
    private final RSSFeed mFeed;
    private final LatLng mHomePoint;

    public MarkerPlacementService(Context context, LocalSettings settings, FragmentManager fragmentManager,
                                  GoogleMap map, RSSFeed feed, LatLng homePoint)
    {
        mContext = context;
        mSettings = settings;
        mMap = map;
        mFeed = feed;
        mHomePoint = homePoint;
    }

    public void PlaceMarkers()
    {
        MarkerFactory factory = new MarkerFactory(mContext);
        PopularityList list = mSettings.getPopularityList();
        Popularity popularity = list == null ? null : new Popularity(list);

        mMap.clear();
        for (int i = 0; i < mFeed.getItemCount(); i++)
        {
            RSSItem item = mFeed.getItem(i);
            String uid = item.getStationUid();
            int count = popularity == null ? 0 : popularity.getCountByUid(uid);

            mMap.addMarker(new MarkerOptions()
                    .position(item.getPoint())
                    .title(item.toString())
                    .snippet(uid)
                    .icon(BitmapDescriptorFactory.fromBitmap(factory.getMarkerBitmap(count, item.getIsFav()))));
        }
        mMap.addMarker(new MarkerOptions().position(mHomePoint));
    }
}
