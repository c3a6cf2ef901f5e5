/*
 * Downloads the buoy popularity list as JSON in the background and hands it to a listener. The
 * WaveWatchWebSession sends a GET to the popularity URI, and getPopularityResult parses the body
 * with Gson and records whether the status was 200. onPostExecute closes the optional progress
 * dialog before delivering the list.
 */
package com.evlerio.android.wave.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.app.IPopularityAsyncListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class GetPopularityTask  extends AbstractWebTask<Void, Integer, PopularityList> {

    Context mContext;
    IPopularityAsyncListener mListener;
    ProgressDialog mDialog = null;
    boolean mShowProgress = false;
    private WaveWatchWebSession mWebSession;
	
	public GetPopularityTask(Context context, WaveWatchWebSession webSession, 
			IPopularityAsyncListener listener, boolean showProgress) {
		this.mContext = context;
	    this.mListener = listener;
	    this.mWebSession = webSession;
	    this.mShowProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		// mDialog is created only when showProgress is set, which is why onPostExecute checks it
		// for null.
		if (mShowProgress)  {
		    mDialog = new ProgressDialog(mContext);
		    mDialog.setMessage(mContext.getString(R.string.loading_popular));
		    mDialog.setIndeterminate(true);
		    mDialog.setCancelable(false);
		    mDialog.show();  	    
		}
	}

	@Override
	protected PopularityList doInBackground(Void... nil) {
    	Boolean isSuccess = false;
		PopularityList apiResponse = null;
        
        HttpGet popularityList = new HttpGet(WaveWatchWebSession.getPopularityUri());
		// If getPopularityResult returns null, apiResponse.size() throws and the catch yields
		// null, as does any other exception.
		try {
			HttpResponse httpResponse = mWebSession.doExecute(popularityList);
		    apiResponse = getPopularityResult(httpResponse);
		    int count = apiResponse.size();
			Log.i("ww", String.format("Popularity count: %s", count));
		} catch (Exception e) {
			e.printStackTrace();
			apiResponse = null;
		} 

		return apiResponse;
	}

    @Override
    protected void onPostExecute(PopularityList items) {
        super.onPostExecute(items);
        if (mDialog != null)
        	mDialog.dismiss();
        // Failures are not reported, because a null result skips the listener; a list parsed from
        // a non-200 reply still arrives, with Success false.
        if (items != null)
        	mListener.PopularityFetched(items);
    }
    
    private PopularityList getPopularityResult(HttpResponse response) {
    	HttpEntity entity = response.getEntity();
		Gson gson = null;
		Reader reader = null;
		try {
		    gson = new Gson();
		    reader = new InputStreamReader(entity.getContent());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Setting Success after parsing replaces whatever Gson left there with the HTTP status
		// check; an unreadable body leaves apiResponse null.
		PopularityList apiResponse = null;
		try {
			apiResponse = gson.fromJson(reader, PopularityList.class);
			apiResponse.Success = response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return apiResponse;
    }
};
