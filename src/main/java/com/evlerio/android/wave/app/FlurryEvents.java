/*
 * Holds the event names passed to FlurryAgent. Each constant's string is the exact name logged,
 * and tests look up logged events and parameters by these same constants.
 */
package com.evlerio.android.wave.app;

/**
 * Names of the analytics events that the screens log.
 */
public final class FlurryEvents {
    public static final String MyFavsPageDisplayed = "My favs page displayed";
    public static final String StationPageDisplayed = "Station page displayed";
    public static final String HistoryPageDisplayed = "History page displayed";
    public static final String ComparisonPageDisplayed = "Comparison page displayed";
    public static final String MapDisplayed = "Map displayed";
    public static final String StationAddedToFavs = "Station added to favs";
    public static final String StationRemovedFromFavs = "Station removed from favs";
    public static final String AliasCreated = "Alias created";
    public static final String ReadingShared = "Reading shared";
    public static final String PurposeSubmitted = "Purpose submitted";
    public static final String PurposeDeclined = "Purpose declined";

    /**
     * The private constructor keeps the class as a holder of constants, with no instances.
     */
    private FlurryEvents() {
    }
}
