/*
 * Builds the favourites screen and, on a first start with no purpose list stored, shows the
 * purpose dialog. Each resume compares the stored fetch date with now and starts GetPopularityTask
 * when it is more than a day old. The activity serves as both the task's context and its listener,
 * and PopularityFetched stores the counts and the new date back into the same LocalSettings that
 * onResume reads. An analytics session is opened in onStart and closed in onStop. The options menu
 * opens the map and the comparison screens.
 */
package com.evlerio.android.wave.app;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.util.GetPopularityTask;
import com.evlerio.android.wave.util.LocalSettings;
import com.evlerio.android.wave.util.PopularityList;
import com.evlerio.android.wave.util.WaveWatchWebSession;

import java.util.Date;

/**
 * The favourites home and the launcher. It shows MyFavsFragment, asks for the user's purposes
 * until a list is saved, and fetches the follower counts once the last fetch is a day old.
 */
public class FavsPagerActivity extends FragmentActivity implements
        MyPurposeFragment.PurposeDialogListener,
        IPopularityAsyncListener
{
    /**
     * One day is 86,400,000 ms. An age must be strictly greater than this, so a fetch that is
     * exactly a day old is not repeated.
     */
    private static final long POPULARITY_MAX_AGE_MS = 24 * 60 * 60 * 1000L;
    private static final String TAG_PURPOSE = "purpose";

    private LocalSettings mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favs_pager);

        mSettings = new LocalSettings(this);

        // A recreated activity has its dialog restored by the fragment manager, so showing it
        // again here would stack a second one. An empty stored list means no purposes were ever
        // saved, and a declined dialog leaves it empty.
        if (savedInstanceState == null && mSettings.getPurposeList().equals(""))
        {
            new MyPurposeFragment().show(getFragmentManager(), TAG_PURPOSE);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // This is paired with onEndSession in onStop, so each visible stretch of the screen is one
        // session.
        FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A stored date of 0, which HomeTest sets, gives an age equal to the whole epoch time, far
        // above the limit, so the next resume fetches.
        long age = new Date().getTime() - mSettings.getLastRetrievedBuoyPopularityDate().getTime();
        if (age > POPULARITY_MAX_AGE_MS)
        {
            new GetPopularityTask(this, new WaveWatchWebSession(), this, false).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.favs_context, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_view_map:
                startActivity(new Intent(getBaseContext(), StationMapActivity.class));
                return true;

            case R.id.action_compare_favs:
                startActivity(new Intent(getBaseContext(), CompareFavsActivity.class));
                return true;
        }
        // Items other than these two fall through to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void PopularityFetched(PopularityList items)
    {
        // The list is stored before the date. Code that waits for the date to change, as HomeTest
        // does, therefore finds the new list already in place.
        mSettings.setPopularityList(items);
        mSettings.setLastRetrievedBuoyPopularityDate(new Date());
    }

    @Override
    public void onPurposeDialogPositiveClick(DialogFragment dialog)
    {
    }

    @Override
    public void onPurposeDialogNegativeClick(DialogFragment dialog)
    {
    }
}
