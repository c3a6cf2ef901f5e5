package com.evlerio.android.wave.data;

import com.evlerio.android.wave.app.PostFavsCompletedListener;
import com.evlerio.android.wave.app.PostFavsListener;
import com.evlerio.android.wave.util.LocalSettings;
import com.evlerio.android.wave.util.PostFavParam;
import com.evlerio.android.wave.util.PostFavsTask;
import com.evlerio.android.wave.util.WaveWatchWebSession;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Posts the station uid of every favorite together with this device's id, then clears the post
 * flag once the task reports completion.
 */
public class FavsPoster implements PostFavsListener, PostFavsCompletedListener {
	private LocalSettings mSettings;
	
	public FavsPoster(LocalSettings settings) {
		mSettings = settings;
	}
	
	@Override
	public void PostFavs(WaveWatchDatabase.FavsCursor cursor) {
		// Only run if the post flag is set
		if (mSettings.getPostFavsFlag()) {
			// If there are favs to post
			if (cursor.moveToFirst()) {
				// Generate a device id if one is not already set
				String deviceId = mSettings.getDeviceId();
				
				if (deviceId == "") {
					// The generated id is saved so later posts reuse the same device id.
					deviceId = UUID.randomUUID().toString();
					mSettings.setDeviceId(deviceId);
				}
				
				// Create the post parameter objects
				ArrayList<PostFavParam> data = new ArrayList<PostFavParam>();
				
				// One parameter per favorite row; the do-while relies on moveToFirst having
				// succeeded, so the first row is always read.
				do {
					PostFavParam p = new PostFavParam();
					
					p.setUid(cursor.getStationUid());
					p.setDeviceId(deviceId);
					
					data.add(p);
				} while (cursor.moveToNext());
				
				PostFavParam[] paramArray = new PostFavParam[data.size()];
				
				PostFavParam[] params = data.toArray(paramArray);
				
				WaveWatchWebSession webSession = new WaveWatchWebSession();
				
				PostFavsTask postTask = new PostFavsTask(webSession, this);
				
				postTask.execute(params);
				
				//clean up
				cursor.moveToFirst();
			}
		}
	}

	@Override
	public void PostFavsCompleted() {
		mSettings.setPostFavsFlag(false); // unflag post favorites
	}
}
