/*
 * Shows the saved favourite stations as a list and lets the user open a station, edit its alias or
 * delete it. onActivityCreated sets up the list view and an adapter with no cursor, then starts a
 * FavsLoader; onResume restarts that loader each time. onLoadFinished swaps the new cursor into
 * the adapter, passes a non-empty cursor to the PostFavsListener, and installs the adapter. A long
 * press stores the row position in _pos and starts an action mode; its callback moves the
 * fragment's cursor to that position to read the station uid.
 */
package com.evlerio.android.wave.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.FavsLoader;
import com.evlerio.android.wave.data.FavsPoster;
import com.evlerio.android.wave.data.WaveUtils;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.evlerio.android.wave.util.LocalSettings;

import java.util.Date;

public class MyFavsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<SQLiteCursor>{

    private final static String TAG = "WW";
	/**
	 * Only loader id used; onCreateLoader and onLoadFinished act on this id alone.
	 */
	private final static int LOADER_FAVS = 1;
	/**
	 * Non-null while the contextual action mode is showing; the long-press and context-menu paths
	 * start a new mode only when it is null.
	 */
	private ActionMode mActionMode;
	private LoaderManager.LoaderCallbacks<SQLiteCursor> mCallbacks;
	private FavsAdapter mAdapter = null;
	/**
	 * Latest cursor delivered in onLoadFinished; the action mode callback moves it to _pos to read
	 * the uid of the pressed row.
	 */
	private WaveWatchDatabase.FavsCursor mCursor = null;
	
	private LocalSettings mLocalSettings;
	private PostFavsListener mPostFavsListener;		
    private String _uid;
    /**
     * Row position of the last long press, written only by the long-click listener.
     */
    private int _pos;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalSettings = new LocalSettings(getActivity());
        // Built on the same LocalSettings; it receives each non-empty favourites cursor from
        // onLoadFinished.
        mPostFavsListener = new FavsPoster(mLocalSettings);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 

        // With a context menu registered, the list only falls back to onCreateContextMenu when the
        // long-click listener returns false.
        registerForContextMenu(getListView());
        
        AdapterView.OnItemLongClickListener onLongClickListener = new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
            	
                boolean consumeEvent = true;
            	_pos = pos;
            	
            	// If a mode is already showing, the event is not consumed, so the context menu
            	// path runs and onCreateContextMenu does nothing because mActionMode is set.
            	if (mActionMode != null) {
            		consumeEvent = false;
            	} else {
                    mActionMode = v.startActionMode(mActionModeCallback);
                    v.setSelected(true);         		
            	}
            	
                return consumeEvent;
            }
        };        
        
        ListView v = getListView();
        
        v.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        v.setOnItemLongClickListener(onLongClickListener);         
        
        v.setDivider(ContextCompat.getDrawable(getActivity(), R.color.sea_green));
        v.setDividerHeight(1);
        
        // This mapping goes to SimpleCursorAdapter, but FavsAdapter overrides newView and bindView
        // and fills each row in doBind.
        String[] from = { "stationName", "stationUid" };
        int[] to = { R.id.tv_station_name, R.id.tv_station_uid };
        
        // Starts without a cursor; getCount reports 0 until onLoadFinished swaps one in.
        mAdapter = new FavsAdapter(getActivity(), R.layout.row_station, null, from, to);
        
        mCallbacks = this;
        // initLoader reuses an existing loader with this id; forceLoad asks it to load now.
        getLoaderManager().initLoader(LOADER_FAVS, null, mCallbacks).forceLoad();

	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The ListFragment's default content is put at index 0 of fragment_my_favs, ahead of that
		// layout's own children, so getListView and setListShownNoAnimation still find their
		// standard views.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_my_favs, container, false);
		parent.addView(v, 0);
		
		return parent;
	}
    
    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.onPageView();
        FlurryAgent.logEvent(FlurryEvents.MyFavsPageDisplayed);
        // Restarting drops the old results and loads again, so the list reflects changes made
        // while the fragment was away, such as after returning from AliasActivity.
        getLoaderManager().restartLoader(LOADER_FAVS, null, mCallbacks).forceLoad();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
         
    }
    
    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        super.onListItemClick(list, v, position, id); 
        
        Intent intent = new Intent(this.getActivity().getBaseContext(), StationPagerActivity.class);
        
        // The uid comes from the tapped row's ViewHolder, which doBind filled from the cursor.
        ViewHolder vh = (ViewHolder) v.getTag(); 
        String uid = vh.tvUid.getText().toString();
        
        intent.putExtra("uid", uid);
        
        startActivity(intent);  
               
    }    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        if (mActionMode == null) {
            mActionMode = v.startActionMode(mActionModeCallback);
            v.setSelected(true);  
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	return super.onContextItemSelected(item); 

    }	
    
    /**
     * Shared by the long-press and context-menu paths; both set mActionMode to the mode it drives.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
    	 
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.favs_item_context_menu, menu);    
            
            return true;
        }
 
        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {    
            
            // Returning false tells the framework the menu did not change.
            return false;
        }
 
        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	
            boolean consume = false;
            
            if (_pos >= 0) {
	            switch (item.getItemId()) {
	            
	            	case R.id.menu_edit_alias:
		                // The uid is read from the fragment's cursor, so the row at _pos must
		                // match the row the list showed.
		                mCursor.moveToPosition(_pos);
		                _uid = mCursor.getStationUid();  		                
		                Intent i = new Intent(getActivity().getApplicationContext(), AliasActivity.class);
		                i.putExtra("uid", _uid);
		                startActivity(i);
		                mode.finish();
		                FlurryAgent.logEvent(FlurryEvents.AliasCreated);
		                consume = true;
	            		break;
	            		
	                case R.id.menu_delete_fav:
		                mCursor.moveToPosition(_pos);
		                _uid = mCursor.getStationUid();
		                
		                WaveWatchDatabase db = WaveWatchDatabase.getInstance(getActivity());    
		                db.deleteFav(_uid);
		                
		                mLocalSettings.setPostFavsFlag(true);
		                // Date(0) is the epoch, earlier than any real download date.
		                mLocalSettings.setLastRetrievedBuoyPopularityDate(new Date(0)); //Reset the last buoy popularity download date
		                
		                // The reload yields a cursor without the deleted row and, through
		                // onLoadFinished, hands it to the PostFavsListener when it is not empty.
		                getLoaderManager().restartLoader(LOADER_FAVS, null, mCallbacks).forceLoad();

		                mode.finish();
		                FlurryAgent.logEvent(FlurryEvents.StationRemovedFromFavs);
		                consume = true;
	                    break;
	                 
	                default:
	                    // Returning false leaves unknown items to the framework.
	                    consume = false;
	            }            	
            }
            return consume;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
           // Clearing this lets the next long press start a fresh mode.
           mActionMode = null;	    
        }
    };     
    
    /**
     * Binds favourites rows through a ViewHolder kept in each row view's tag.
     */
    public class FavsAdapter extends SimpleCursorAdapter {
        
        private Context context;
        private int layout;
        private WaveUtils mUtils = null;
        private WaveWatchDatabase.FavsCursor mCursor;

        public FavsAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to, 0);
            mCursor = (WaveWatchDatabase.FavsCursor) c;
            this.context = context;
            this.layout = layout;
            mUtils = new WaveUtils();

        }

        @Override
        public int getCount() {
        	// Without a cursor, for example before the first load or after onLoaderReset, the list
        	// shows no rows.
        	if (getCursor() == null) {
        		return 0;
        	} else {
                Log.d(TAG, String.valueOf(super.getCount()));
        		return super.getCount();
        	}
        }        
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(layout, parent, false);

            // The holder is made once per new row view; bindView then reuses it on recycled views.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) v.findViewById(R.id.tv_station_name);
            viewHolder.tvUid = (TextView) v.findViewById(R.id.tv_station_uid);    
            viewHolder.tvTimeLapse = (TextView) v.findViewById(R.id.tv_timeLapse);                       

            v.setTag(viewHolder);

            doBind(v, context, cursor);
            
            return v;
        }
        
        @Override
        public void bindView(View v, Context context, Cursor cursor) {

            doBind(v, context, cursor);
        }
        
        private void doBind(View v, Context context, Cursor cursor) {         

        	// The cast requires the cursor to be a FavsCursor, which onLoadFinished supplies.
        	WaveWatchDatabase.FavsCursor c = (WaveWatchDatabase.FavsCursor) cursor;
        	
        	ViewHolder vh = (ViewHolder) v.getTag();
        	
        	// A non-empty alias wins; with an empty alias the row shows the cleaned station name
        	// instead.
        	if (c.getAlias().length() > 0){
        		vh.tvName.setText(c.getAlias());
        	} else {
	        	vh.tvName.setText(WaveUtils.getCleanStationName(c.getStationName()));
        	}  
        	vh.tvUid.setText(c.getStationUid());
        	
        	// WaveUtils turns the publication date into an hours-and-minutes string for the row.
        	String hm = mUtils.getHoursMinutesFrom(c.getPubDate());
        	vh.tvTimeLapse.setText(hm);
        	        	
        }        
        
    }         
    
    static class ViewHolder {
        TextView tvName;
        TextView tvUid;
        TextView tvTimeLapse;
    }    

    /**
     * Returns null for any id other than LOADER_FAVS.
     */
    @Override
    public Loader<SQLiteCursor> onCreateLoader(int id, Bundle args) {
    	Loader<SQLiteCursor> loader = null;
    	
    	switch (id) {
    	
    		case LOADER_FAVS:
    			loader = new FavsLoader(getActivity());
    			break;
    	}
		return loader;
		
    }
    
    @Override
    public void onLoadFinished(Loader<SQLiteCursor> loader, SQLiteCursor cursor) {
    	switch (loader.getId()) {
    	
    		case LOADER_FAVS:
    			mCursor = (WaveWatchDatabase.FavsCursor) cursor;
    			
    			// swapCursor returns the old cursor without closing it.
    			mAdapter.swapCursor(mCursor);
                Log.d(TAG, String.valueOf(mCursor.getCount()));             

    			// moveToFirst is false on an empty cursor, so nothing is posted when there are no
    			// favourites; otherwise PostFavs gets the cursor on its first row.
    			if (mCursor.moveToFirst()) {
    				mPostFavsListener.PostFavs(mCursor);
    			}
    			
    			setListAdapter(mAdapter);
                
                // When the fragment is not resumed, the list is switched to shown without
                // animation.
                if (!isResumed()) {
                    setListShownNoAnimation(true);
                }
    			
    			break;
    	}
        
    }

    @Override
    public void onLoaderReset(Loader<SQLiteCursor> loader) {
        // Drops the adapter's reference so it stops using a cursor the loader is releasing.
        mAdapter.swapCursor(null);
}
}
