/*
 * Stand-in for Flurry analytics' FlurryAgent (an analytics service that is not here). It keeps
 * the events logged, in order, with the parameters of the last one of each name.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final List<String> sEvents = new ArrayList<String>();
    private static final Map<String, Map<String, String>> sParameters = new HashMap<String, Map<String, String>>();

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static synchronized void logEvent(String eventId) {
        sEvents.add(eventId);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        sEvents.add(eventId);
        sParameters.put(eventId, new HashMap<String, String>(parameters));
    }

    /** The names of the events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(sEvents);
    }

    /** The parameters of the last event logged under this name, or null. */
    public static synchronized Map<String, String> getParameters(String eventId) {
        return sParameters.get(eventId);
    }
}
