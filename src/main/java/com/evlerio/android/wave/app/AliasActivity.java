/*
 * Lets the user rename one favorite station. The "uid" extra selects the row through
 * WaveWatchDatabase, and the text box is prefilled with its current alias. Pressing OK saves the
 * row again with its existing id, station id and ordinal plus the edited alias, then starts
 * FavsPagerActivity. Flurry sessions are opened in onStart and closed in onStop.
 */
package com.evlerio.android.wave.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.WaveWatchDatabase;

/**
 * Edits the alias of one favorite, identified by the "uid" extra, then returns to FavsPagerActivity.
 */
public class AliasActivity extends Activity {

	private String _uid;
	private WaveWatchDatabase _db;
	private WaveWatchDatabase.FavsCursor _cursor;
	private EditText _txt;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// The intent must carry a "uid" extra: with no extras, or with no uid among them, this
		// line throws NullPointerException.
		_uid = i.getExtras().get("uid").toString();
		
		setContentView(R.layout.activity_alias);

		
		_db = WaveWatchDatabase.getInstance(this);
		_cursor = _db.getFavByUid(_uid);
		// The activity manages the cursor's lifecycle, which keeps it usable when OK is pressed
		// later.
		startManagingCursor(_cursor);

		_txt = (EditText) findViewById(R.id.txtAlias);
		_txt.setText(_cursor.getAlias());
		
		TextView lblStation = (TextView) findViewById(R.id.lblStationName);
		lblStation.setText(_cursor.getStationName());
		
		Button btn = (Button) findViewById(R.id.btnOK);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String alias = _txt.getText().toString();
				// Only the alias changes. The other values are read back from the managed cursor
				// at click time.
				_db.saveFav(_cursor.getId().intValue(), _cursor.getStationId().intValue(), _cursor.getOrdinal(), alias);
				
				//use bubble up to return to MyFavs activity
				Intent i = new Intent(getBaseContext(), FavsPagerActivity.class);
				// Starts FavsPagerActivity rather than finishing this one.
				startActivity(i);				
			}
		});
	}

}
