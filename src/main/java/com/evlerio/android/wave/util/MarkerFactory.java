/*
 * Decodes the normal and favourite pin images once. Each marker then copies one of them into a
 * mutable bitmap and paints the count in black size-30 text, centred across and a third of the way
 * down.
 */
package com.evlerio.android.wave.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evlerio.android.wave.R;

/**
 * Builds map marker bitmaps: a pin image with a count drawn on it.
 */
public class MarkerFactory {
    private Bitmap mBackgroundImage;		// Normal
    private Bitmap mFavoriteBackgroundImage;		// favorite
    private Context mContext;

    public MarkerFactory(Context context) {
    	mContext = context;
 	    mBackgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.redpin);
 	    mFavoriteBackgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.purple);
    }
    
	/**
	 * Draw the buoy count onto a copy of the pin image.
	 */
	public Bitmap getMarkerBitmap(int buoyCount, boolean isaFav) {
		Bitmap buoyBmp;
		if (isaFav) {
			// The copy must be mutable because a Canvas only draws into a mutable bitmap, and the
			// decoded originals stay untouched for reuse. Favourites never show 0; a count of 0 is
			// drawn as 1.
			buoyBmp = mFavoriteBackgroundImage.copy(Bitmap.Config.ARGB_8888, true);
			if (buoyCount == 0)
				buoyCount = 1;
		} else
			buoyBmp = mBackgroundImage.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas canvas = new Canvas(buoyBmp);
		Paint text_style = new Paint();
		text_style.setTextSize(30);
		text_style.setColor(Color.BLACK);
		text_style.setTextAlign(Paint.Align.CENTER);
		canvas.drawBitmap(buoyBmp, 0f, 0f, text_style);
		
		int xPos = (canvas.getWidth() / 2);
		int divisor = 3;
		// Subtracting half of descent plus ascent (ascent is negative) puts the digits' middle,
		// not their baseline, at height / 3; on a 90 px pin that line is at 30.
		int yPos = (int) ((canvas.getHeight() / divisor)  - ((text_style.descent() + text_style.ascent()) / 2)) ; 
		canvas.drawText(String.valueOf(buoyCount), xPos, yPos, text_style);		
		
		return buoyBmp;
	}
}
