/*
 * Posts favorite uids in the background. doInBackground joins the parameters' uids into one comma
 * list. postFavs sends that list, with the first parameter's device id, as a form through the
 * shared session. A 200 reply makes onPostExecute notify the listener.
 */
package com.evlerio.android.wave.util;

import android.util.Log;

import com.google.gson.Gson;
import com.evlerio.android.wave.app.PostFavsCompletedListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class PostFavsTask extends
		AbstractWebTask<PostFavParam, Integer, Boolean> {

	PostFavsCompletedListener mListener;
	WaveWatchWebSession mWebSession;

	public PostFavsTask(WaveWatchWebSession webSession,
			PostFavsCompletedListener listener) {
		super();
		mWebSession = webSession;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(PostFavParam... uids) {
		// For uids "a" and "b" the loop builds "a,b,", and the trailing comma is then cut to give
		// "a,b". At least one parameter is needed, since an empty string has no comma and
		// substring(0, -1) throws.
		String UIDs = "";
		for (int i = 0; i < uids.length; i++) {
			UIDs = String.format("%s%s,", UIDs, uids[i].getUid());

			// Cancellation is checked after each uid and yields false, so no post is sent.
			if (isCancelled()) {
				return false;
			}
		}
		UIDs = UIDs.substring(0, UIDs.lastIndexOf(","));
		return postFavs(UIDs, uids[0].getDeviceId());
	}

	@Override
	protected void onProgressUpdate(Integer... currentProgress) {
		super.onProgressUpdate(currentProgress);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A false result, from failure or cancellation, notifies no one.
		if (result) {
			mListener.PostFavsCompleted();
		}
	}

	/**
	 * Any exception, including a missing reply object, is logged and leaves the result false.
	 */
	private Boolean postFavs(String UIDs, String deviceId) {
		Boolean result = false;

		
		HttpPost post = new HttpPost(WaveWatchWebSession.getPostFavsUrl());
		Log.d("ww", "Posting favs: " + WaveWatchWebSession.getPostFavsUrl());
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(12);
			nameValuePairs.add(new BasicNameValuePair("formAction", "POST"));
			nameValuePairs.add(new BasicNameValuePair("UIDs", UIDs));
			nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs);

			post.setEntity(ent);

			post.setHeader("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:21.0) Gecko/20100101 Firefox/21.0");
			post.addHeader(
					"Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			
			HttpResponse response = mWebSession.doExecute(post);

			PostFavsResponse postFavsResponse = getPostFavsResult(response);
			result = postFavsResponse.Success;
			
			Log.i("ww",postFavsResponse.text);

		} catch (ClientProtocolException e) {
			Log.d("ww", e.getMessage());
		} catch (Exception e) {
			Log.d("ww", e.getMessage());
		}
		return result;
	}

	private PostFavsResponse getPostFavsResult(HttpResponse response) {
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

		PostFavsResponse result = null;
		
		try {
			result = gson.fromJson(reader, PostFavsResponse.class);
			// Success follows only the HTTP status, so a 200 reply counts as success whatever the
			// JSON body says.
			result.Success = response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
