/*
 * Stand-in for Google Mobile Ads' AdView (an ad service that is not here). It is a plain view,
 * coloured by the layout, that keeps the last request it was asked to load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest mLoadedRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        mLoadedRequest = request;
    }

    /** The request passed to the last loadAd, or null before any. */
    public AdRequest getLoadedRequest() {
        return mLoadedRequest;
    }
}
