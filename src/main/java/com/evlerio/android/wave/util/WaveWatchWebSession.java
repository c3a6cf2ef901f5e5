/*
 * Holds one HTTP client and one context with a cookie store, so cookies from one doExecute carry
 * into the next until resetSession replaces both. Static helpers build the API URLs from the host
 * and the endpoint paths.
 */
package com.evlerio.android.wave.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class WaveWatchWebSession {

	private static String POST_FAVS_URI = "/buoyfavs.php";
	private static String GET_POPULARITY_URI = "/buoylist.php";

	/**
	 * Used for both the connect and socket read timeouts, 10 seconds each.
	 */
	private static final int TIMEOUT_MS = 10000;
	private static final String HOST = "http://api-host.example/api";
	
	public static String getHost() { return HOST; }
	public static String getPopularityUri() { return HOST + GET_POPULARITY_URI; }
	public static String getPostFavsUrl() { return HOST + POST_FAVS_URI; }
	
	HttpClient httpClient;
	HttpContext localContext;

	public WaveWatchWebSession() {
		resetSession();
	}
	
	public HttpResponse doExecute(HttpUriRequest request) throws IOException {
		return httpClient.execute(request, localContext);
	}
	
	/**
	 * The constructor calls this, so the client and context are never null; a reset drops all
	 * stored cookies.
	 */
	public void resetSession() {
		httpClient = new DefaultHttpClient();
		localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
		HttpConnectionParams.setConnectionTimeout(
				httpClient.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(
				httpClient.getParams(), TIMEOUT_MS);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

}
