/*
 * Decodes the image file whose path is the first argument to execute, and returns it unchanged if
 * it fits the screen. Otherwise it scales the image to the screen height, keeping the aspect
 * ratio, and overwrites the same file as a quality-80 JPEG. The screen size is read once in the
 * constructor and used by doInBackground on the worker thread. A file that fails to decode yields
 * null.
 */
package com.bradera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackgroundRescalerTask extends AsyncTask<String, Integer, Bitmap>
{

    private static final String TAG = "BackgroundRescalerTask";
	
    private Context mContext = null;
    
    private int mScreenWidth =0;
    private int mScreenHeight=0;
	
	/**
	 * Screen size is taken in pixels from the default display through the application context, so
	 * it reflects the display as it was when the task was created.
	 */
	public BackgroundRescalerTask(Context context)
	{
		this.mContext = context;
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics );
	    mScreenWidth = metrics.widthPixels;
	    mScreenHeight = metrics.heightPixels ;
	}

	@Override
	protected Bitmap doInBackground(String... params) {		
		
		Bitmap originalBitmap = BitmapFactory.decodeFile(params[0]);

		Bitmap new_origBitMap = null;
		int oribitmapheight = 0;
		int oribitmapwidth = 0;
		if (originalBitmap == null) {
			return null;
		} else {
			oribitmapheight = originalBitmap.getHeight();
			oribitmapwidth = originalBitmap.getWidth();
		}
		
		// Example: a 1000x2000 image gives ratio 0.5; with a 1600-pixel screen height the height
		// check fails, so the image is scaled to 800x1600.
		float ratio = (float) oribitmapwidth / oribitmapheight;

		if (oribitmapheight <= mScreenHeight
				&& oribitmapwidth <= (int) (mScreenHeight * ratio))  
		{
			Log.d(TAG, " --- originalBitmap.getHeight()<=mScreenHeight --- ");
			
			// do nothing, just return the original image
			new_origBitMap = originalBitmap;
		}	
		else
		{
			// scale the original image and write it back over the source file
			Log.d(TAG, " --- Scale Bitmap --- ");
			
			// The target height is always the screen height, and the width is that height times
			// the original ratio, truncated to an int.
			new_origBitMap = Bitmap.createScaledBitmap(originalBitmap,
					(int) (mScreenHeight * ratio),
					mScreenHeight,
					true);
			try {
				// Writes over the source path, so later decodes of that file get the scaled JPEG;
				// write failures are only printed, and the scaled bitmap is still returned.
				FileOutputStream out = new FileOutputStream(new File(params[0]));
				new_origBitMap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
			} 
			catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}		

		return new_origBitMap;
	}
	
}
