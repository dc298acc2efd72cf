/*
 * Makes rounded-corner copies of bitmaps in two ways. The first clips drawing to a rounded
 * rectangle at full size, recycles the input, and returns null on failure. The second scales the
 * image to 100 pixels wide and masks it with SRC_IN, leaves the input intact, and falls back to a
 * 1x1 bitmap. Both take the corner radius as a percentage of the image width. A helper also
 * converts dp to pixels.
 */
package com.bradera.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageRoundedCorners {

    private static int color=0xff424242;
    private static final String TAG = "ImageRoundedCorners";
    
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap,int pixels)
    {
    	Bitmap output=null;
    	
    	if (bitmap == null)
    	    return null;
    	
        try 
        {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);

            Canvas canvas = new Canvas(output);
    
            final Path clippath = new Path();  
    
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            
            // corner radius given as a percentage of the width
            float r = ((float)pixels)/100*bitmap.getWidth();
            // Example: a 200-pixel-wide bitmap with pixels=10 gets a 20-pixel corner radius.
            clippath.addRoundRect(rectF,r,r, Path.Direction.CCW);
            
            canvas.clipPath(clippath);
            
            canvas.drawBitmap(bitmap, rect, rect, null);
            
            // The input is recycled here and in the catch block, so callers must not use it after
            // this call.
            bitmap.recycle();   	
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            bitmap.recycle();
            output = null;
        }

        return output;
    }
    
    public static Bitmap getRoundedCornerBitmapInPool(Bitmap bitmap,int pixels)
    {
        Bitmap output = null;

        if(bitmap==null)
        {
        	//If we can't get the bitmap, return a 1*1 bitmap.
        	output = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
        }
        else
        {
            try {
                // The scale makes the output exactly 100 pixels wide with the height scaled to
                // match, e.g. 400x300 becomes 100x75.
                float scale = 100.f/bitmap.getWidth();
                output = Bitmap.createBitmap((int)(bitmap.getWidth()*scale), (int)(bitmap.getHeight()*scale), Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                
                // The canvas is scaled by the same factor on both axes, so the mask and bitmap are
                // drawn in source coordinates and shrink into the output. The radius, computed in
                // source units, therefore becomes pixels percent of 100 pixels.
                canvas.scale(100.f/bitmap.getWidth(), 100.f/bitmap.getWidth());

                Paint paint = new Paint();
    
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                
                float r = ((float)pixels)/100*bitmap.getWidth();

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                // Only the mask's opaque coverage matters, because SRC_IN then keeps the bitmap's
                // pixels only where this rounded rectangle was drawn.
                canvas.drawRoundRect(rectF, r, r, paint);
    
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            	output = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
            }
        }
        
        return output;
    }
    
    // Convert DP to actual pixel to make sure drawable is independent from screen density
    public static int getPixelFromDp(int dp, Context context){
        Resources r = context.getResources();
        float density = r.getDisplayMetrics().density;
        float pixels = dp * density;
        Log.d(TAG, "density:" + density);
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int)(pixels + 0.5f); 
    }
}
