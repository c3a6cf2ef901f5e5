/*
 * Draws reading indicators into ImageViews: direction readings become an arrow bitmap rotated by
 * the reading's degrees, and above-average knot readings show a wind speed icon. One showImage
 * overload works on a station history cursor column, the other on a readings cursor row; both hand
 * the arrow to rotateImageCore, which sets a rotated copy centred in the view. The boolean result
 * is false only for a reading whose unit is neither DEG nor KNT. CustomDrawableView is a fixed 10
 * by 10 view that draws a red rectangle when its reading key is DEG.
 */
package com.evlerio.android.wave.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.ReadingData;
import com.evlerio.android.wave.data.WaveWatchDatabase;

public class ReadingDataImageHandler {
	
	/**
	 * Only the WindDirection and WaveDirection columns get an arrow, both using the same drawable;
	 * any other column returns true with the image left as it is.
	 */
	public boolean showImage(ImageView img, WaveWatchDatabase.StationHistoryCursor cursor, int columnIndex) {

		Bitmap bitmapOrg = null;
		float angle = 0;

        if (columnIndex == cursor.getColumnIndex("WindDirection")) {
        	angle = cursor.getFloat(cursor.getColumnIndex("WindDirection"));
        	bitmapOrg = BitmapFactory.decodeResource(img.getResources(), R.drawable.wind_dir2);
        } else if (columnIndex == cursor.getColumnIndex("WaveDirection")) {
        	angle = cursor.getFloat(cursor.getColumnIndex("WaveDirection"));
        	bitmapOrg = BitmapFactory.decodeResource(img.getResources(), R.drawable.wind_dir2);
        }
        
        // Zero and positive angles rotate. A negative angle, or an unmatched column, leaves the
        // image as it is and keeps the null bitmap away from rotateImageCore.
        if (angle >= 0 && bitmapOrg != null) {
        	return rotateImageCore(img, bitmapOrg, angle);
        } else {
        	return true;
        }
                    
	}
	
	public boolean showImage(ImageView img, WaveWatchDatabase.ReadingsCursor c) {
		boolean result = true;
		
		Bitmap bitmapOrg = null;

		//Read column index values for readingName, readingValue and Uom
		int column_uom = c.getColumnIndex("uom_key");  
		int column_rvalue = c.getColumnIndex("readingValue");
		int column_readingName = c.getColumnIndex("readingName");
		
    	//Determine the unit of measure
    	String uom = c.getString(column_uom);
    	// The uom_key value must not be null, since equals is called on it.
    	boolean isAngular = uom.equals("DEG");

    	//Angular readings: rotate the wave or wind direction arrow by the reading value
    	if (isAngular) {            		
        	
        	// Wave is tested first, so a name containing both words gets the wave arrow; a name
        	// with neither leaves the image alone and the result true.
        	if (c.getString(column_readingName).contains("Wave")) {
        		bitmapOrg = BitmapFactory.decodeResource(img.getResources(), R.drawable.wave_dir);
        	} else if (c.getString(column_readingName).contains("Wind")) {
        		bitmapOrg = BitmapFactory.decodeResource(img.getResources(), R.drawable.wind_dir);
        	}
        	
        	if (bitmapOrg != null) {
        		// Positive degrees turn the arrow clockwise on screen, so a reading of 90 gives a
        		// quarter turn.
        		result = rotateImageCore(img, bitmapOrg, c.getFloat(column_rvalue));
        	}
            
        	
    	} else if (uom.equals("KNT")) {
    		//Show the wind speed image when the reading is above average
    		if (c.getRValue() > c.getAvgReading()) {
		    	img.setImageResource(R.drawable.wind_speed); 
		    	
		    	//Transparent background behind the image
		    	img.setBackgroundResource(android.R.color.transparent);
		    	img.setBackgroundColor(Color.TRANSPARENT);    	
    		}
    	} else {
    		// Units other than DEG and KNT report that no image was handled.
    		result = false;
    	}
    	
		return result;
	}
	
	private boolean rotateImageCore(ImageView img, Bitmap image, float degrees) {
		Bitmap bitmapRotated;
		
		int width = image.getWidth();
		int height = image.getHeight();
		float scaleWidth = 1;
		float scaleHeight = 1;    	    	
		
		Matrix matrix = new Matrix();
		
		// Scale factors of 1 leave the size alone, so only the rotation takes effect.
		matrix.postScale(scaleWidth, scaleHeight);
		
		matrix.postRotate(degrees);

		// The rotated bitmap grows to fit its corners: a 100 by 100 arrow at 45 degrees becomes
		// about 142 by 142 pixels.
		bitmapRotated = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);

		BitmapDrawable bmd = new BitmapDrawable(bitmapRotated);
		
		//Transparent background behind the image
		img.setBackgroundColor(android.R.color.transparent);
		img.setBackgroundResource(android.R.color.transparent);
		img.setImageDrawable(bmd);
		// CENTER does not scale, so the rotated bitmap keeps its size and is centred, cropped if
		// larger than the view.
		img.setScaleType(ImageView.ScaleType.CENTER);
    	return true;
    }
 
		
	public static class CustomDrawableView extends View {
		private ShapeDrawable mDrawable;
		private ReadingData mData;
		
		public CustomDrawableView(Context context) {
			super(context);
		}
		
		public CustomDrawableView(Context context, AttributeSet attrs, int flags) {
			super(context, attrs, flags);
		}
		
		public CustomDrawableView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		/**
		 * Builds a rectangle filling the view only for a DEG key; for other keys mDrawable keeps
		 * its earlier value, null at first.
		 */
		public void InitImage(Canvas c) {
						
			int x = 0;
			int y = 0;
			int width = this.getWidth();
			int height = this.getHeight();
			
			if (mData.getRKey().equals("DEG")) {
				mDrawable = new ShapeDrawable(new RectShape());
				mDrawable.getPaint().setColor(0xffff0000);
				mDrawable.setBounds(x, y, x + width, y + height);				
			}
		}
		
		public void setReadingData(ReadingData data) {
			this.mData = data;
		}
		
		@Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // setMeasuredDimension fixes the size at 10 by 10 pixels whatever the parent asks,
	        // replacing what super.onMeasure recorded.
	        super.onMeasure(10, 10);
	        setMeasuredDimension(10, 10);
	    }
		
		
		@Override 
		protected void onDraw(Canvas c) {
			super.onDraw(c);
			
			// Nothing is drawn until setReadingData has supplied data.
			if (mData != null) {
				InitImage(c);
				if (mDrawable != null) {
					mDrawable.draw(c);
				}			
			}
		}
		
		@Override 
		protected void onFinishInflate() {
			super.onFinishInflate();    		
		}		    	
		
	}
}
