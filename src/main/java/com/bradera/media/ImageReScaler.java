package com.bradera.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.bradera.util.FileUtils;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An asynchronous image rescale because it's quite costly
 */
public class ImageReScaler 
	extends AsyncTask<Uri, Integer, Bitmap> {
	
	private static final String TAG = "ImageReScaler";

	private Context mContext = null;
	private int mRequiredSize = 0;

	public ImageReScaler(Context context, int requiredsize) {
		mContext = context;
		mRequiredSize = requiredsize;
	}
	
	@Override
	protected Bitmap doInBackground(Uri... uri) {
		Bitmap retval = null;
		
		// Exactly one Uri per execute; any other count throws on the background thread.
		if (uri.length != 1) {
			throw new IllegalArgumentException("We expect to process only one Uri");
		}
		Log.d(TAG, "Rescale: Uri=" + uri[0].toString());
		
		// Cancellation is checked before and after the costly decode. A bitmap finished after
		// cancel is recycled and null is returned, so it is not left unreleased.
		if (!isCancelled()) {
			retval = rescaleFromUri(mContext, uri[0], mRequiredSize);
			if (isCancelled() && retval != null) {
				retval.recycle();
				retval = null;
			}
		}

		return retval;
	}
	
	/**
	 * Calculate inSampleSize of bitmap
	 * 
	 * @param srcwidth
	 * @param srcheight
	 * @param required_size_px
	 * @return inSampleSize
	 */
	public static int calculateSampleSize(int srcwidth, int srcheight, int required_size_px) {
		// Worked example: 4000x3000 at 1000 px gives ratios 4 and 3. The smaller one, 3, is used,
		// and 12,000,000 / 9 is under the cap of 2,000,000, so the result is 3. The decoder rounds
		// inSampleSize down to a power of two.
		int inSampleSize = 1;
        if (srcheight > required_size_px || srcwidth > required_size_px) {
            final int heightRatio = Math.round((float) srcheight / (float) required_size_px);
            final int widthRatio = Math.round((float) srcwidth / (float) required_size_px);
            inSampleSize = (heightRatio < widthRatio)? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory of the GPU, which
        // has the insidious affect of showing a black picture in the ImageView
        final float totalPixels = srcwidth * srcheight;
        // The cap is twice the required square. A panorama of 8000x1000 at 1000 px gets ratio 1
        // from its height, then grows to 2, because 8,000,000 / 4 is no longer above 2,000,000.
        final float totalReqPixelsCap = 2*required_size_px*required_size_px;
        while (totalReqPixelsCap < totalPixels / (float)(inSampleSize * inSampleSize)) {
        	inSampleSize++;
        }
        
        return inSampleSize;
	}

	/**
	 * Returns clockwise degrees (0, 90, 180 or 270). The two flip tags are mapped to rotations,
	 * and a missing file, a missing tag or an unreadable file all give 0.
	 */
	public static int getExifRotation(File imageFile) {
	if (imageFile != null) {
		try {
		ExifInterface exif = new ExifInterface(
		  imageFile.getAbsolutePath());
		// We only recognize a subset of orientation tag values
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		  ExifInterface.ORIENTATION_UNDEFINED)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
		return 90;


		case ExifInterface.ORIENTATION_ROTATE_180:
		return 180;

		case ExifInterface.ORIENTATION_ROTATE_270:
		return 270;


		// Some digital cameras make a mess, and use these
		// weird orientation codes :-(
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
		return 90;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
		return 180;

		// A request for UNDEFINED orientation just decays to our
		// default, which is no rotation, so fall through
		}
}
catch (IOException e) {
  // Note that catching exceptions is a pretty cheesy way to test
  // for the presence of EXIF, but there really doesn't seem to be
  // another way to do this with the Android APIs
		}
		}
		return 0;
		}

	/**
	 * Rescale original bitmap to reduce memory usage. Main usage for this method
	 * is for viewing bitmap
	 * 
	 * @param context
	 * @param uri
	 * @param requiredsize size of bitmap (width,height) in pixel unit
	 * @return
	 */
	public static Bitmap rescaleFromUri(Context context, Uri uri, int requiredsize) {
		Bitmap retval = null;
		try {
			if(uri == null){
				return null;
			} 
			
			// Decode image size first
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// The first pass reads only the dimensions, without allocating pixels. The stream is
			// opened again for the second pass because this one has been consumed.
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				if (in != null) in.close();
			}
			
			// A zero dimension means the bounds could not be read, so null is returned without
			// attempting the full decode.
			if (o.outWidth == 0 || o.outHeight == 0) {
				return null;
			}
			int scale = calculateSampleSize(o.outWidth, o.outHeight, requiredsize);

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inJustDecodeBounds = false;
			o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
			o2.inDither = false;
			o2.inTargetDensity = 0;
			
			InputStream in2 = context.getContentResolver().openInputStream(uri);
			try {
				retval = BitmapFactory.decodeStream(in2, null, o2);
			} finally {
				if (in2 != null) in2.close();
			}
			
			// Here we do modification of ExifOrientation if there exist >0 
			String path = FileUtils.getPath(context, uri);
			int exifRotation = (path != null) ? getExifRotation(new File(path)) : 0;
			if (exifRotation != 0) {
				Log.d(TAG, "ROTATE: "+exifRotation);
				Matrix matrix = new Matrix();
				matrix.setRotate(exifRotation);
				Bitmap rotated = Bitmap.createBitmap(retval, 0, 0, retval.getWidth(), retval.getHeight(), matrix, true);
				// A nonzero rotation makes createBitmap return a new bitmap, so the source can be
				// recycled without freeing the result.
				retval.recycle();
				retval = rotated;
			}

			Log.d(TAG, "rescale complete");
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "Encounter problem when decode bitmap");
			retval = null;
		} catch(FileNotFoundException e) {
			Log.e(TAG, "File Not found: " + e.toString());
			retval = null;
		} catch(Exception ex){
			Log.e(TAG,  "Exception: see stacktrace");
		    ex.printStackTrace();

			retval = null;
		}
		
		return retval;
	}
	
	/**
	 * Rescale original bitmap to reduce memory usage. Main usage for this method
	 * is for viewing bitmap
	 * 
	 * @param filepath
	 * @param required_size_px size of bitmap (widht,height) in pixel unit
	 * @return
	 */
	public static Bitmap rescaleFromFilePath(String filepath, int required_size_px) {
		Bitmap retval = null;
		
		try {

			// Decode image size first
			Log.d(TAG, "cek filepath");
			if (filepath == null) {
				return null;
			}

			Log.d(TAG, "filepath pass");
			
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			
			// Same two-pass decode as rescaleFromUri: bounds first, then pixels at the computed
			// sample size.
			BitmapFactory.decodeFile(filepath, o);
						
			Log.d(TAG, "cek sanity");
			if (o.outWidth == 0 || o.outHeight == 0) {
				return null;
			}			
			Log.d(TAG, "sanity pass");

			int scale = calculateSampleSize(o.outWidth, o.outHeight, required_size_px);

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inJustDecodeBounds = false;
			o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
			o2.inDither = false;
			o2.inTargetDensity = 0;
			
			Log.d(TAG, "Decoded File="+ filepath + ", scale=" + scale);
			
			retval = BitmapFactory.decodeFile(filepath, o2);

			// Here we do modification of ExifOrientation if there exist >0 
			int exifRotation = getExifRotation(new File(filepath));
			if (exifRotation != 0) {
				Log.d(TAG, "ROTATE: "+exifRotation);
				Matrix matrix = new Matrix();
				matrix.setRotate(exifRotation);
				Bitmap rotated = Bitmap.createBitmap(retval, 0, 0, retval.getWidth(), retval.getHeight(), matrix, true);
				retval.recycle();
				retval = rotated;
			}

		} catch (OutOfMemoryError e) {
			Log.e(TAG, "Encounter problem when decode bitmap");
			retval = null;
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG, "Please see the log");
			retval = null;
		}
		return retval;
	}

	/**
	 * Rescale original bitmap to reduce memory usage. Main usage for this method
	 * is for viewing bitmap
	 * 
	 * @param context
	 * @param filepath filepath the file to be decoded
	 * @param required_size_dp size of bitmap (widht,height) in dp unit of the bitmap
	 * @return
	 */
	public static Bitmap rescaleFromFilePath(Context context, String filepath, float required_size_dp) {
		Log.d(TAG, "rescaleFromFilePath");
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float fpixels = metrics.density * required_size_dp;
	    // Adding 0.5 before truncation rounds to the nearest pixel: a density of 1.5 at 45 dp
	    // gives 67.5 + 0.5, which becomes 68 px.
	    int pixels = (int)(fpixels + 0.5f);
	    
	    Log.d(TAG, "rescaleFromFilePath:"+filepath + " pixels="+pixels);
		return rescaleFromFilePath(filepath, pixels);
	}
	
	/**
	 * Rescale original bitmap from drawable resources to reduce memory
	 * usage. Main usage for this method is for viewing bitmap
	 * 
	 * @param context
	 * @param id
	 *            drawable resource id
	 * @param required_size_dp
	 *            size of bitmap (width, height) in dp unit of the bitmap
	 * @return
	 */
	public static Bitmap rescaleFromResources(Context context, int id,  float required_size_dp) {
		return rescaleFromResources(context.getResources(), id, required_size_dp);
	}
	
	/**
	 * Rescale original bitmap from drawable resources to reduce memory usage. Main usage for this method
	 * is for viewing bitmap
	 * 
	 * @param res Resources instance
	 * @param id drawable resource id
	 * @param required_size_dp size of bitmap (widht,height) in dp unit of the bitmap
	 * @return
	 */
	public static Bitmap rescaleFromResources(Resources res, int id, float required_size_dp) {
			Bitmap bitmap = null;
			final DisplayMetrics metrics = res.getDisplayMetrics();
			float fpixels = metrics.density * required_size_dp;
		    final int required_size_px = (int)(fpixels + 0.5f);
		    
		    try {
				// Decode image size first
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
							
				BitmapFactory.decodeResource(res, id, o);
				
				if (o.outWidth == 0 || o.outHeight == 0) {
					return bitmap;
				}
				int scale = calculateSampleSize(o.outWidth, o.outHeight, required_size_px);

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;
				o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
				o2.inDither = false;
				o2.inTargetDensity = 0;
				bitmap = BitmapFactory.decodeResource(res, id, o2);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "Encounter problem when decode bitmap");
				bitmap = null;
			} catch (Exception e){
				// Non-memory failures return null here without logging.
				bitmap = null;
			}
			
			return bitmap;
	}
	
	/**
	 * Rescale original bitmap from drawable resources to reduce memory usage. Main usage for this method
	 * is for viewing bitmap
	 * 
	 * @param res Resources instance
	 * @param id drawable resource id
	 * @param required_size_dp size of bitmap (widht,height) in dp unit of the bitmap
	 * @return
	 */
	public static Bitmap rescaleFromResourcesMini(Resources res, int id, float required_size_dp) {
			Bitmap bitmap = null;
			final DisplayMetrics metrics = res.getDisplayMetrics();
			float fpixels = metrics.density * required_size_dp;
		    final int required_size_px = (int)(fpixels + 0.5f);
		    
		    try {
				// Decode image size first
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
							
				BitmapFactory.decodeResource(res, id, o);

				if (o.outWidth == 0 || o.outHeight == 0) {
					return bitmap;
				}
				
				int scale = calculateSampleSize(o.outWidth, o.outHeight, required_size_px);
				// need to make it at least 2
				if (scale == 1) {
					scale = 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;
				o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
				o2.inDither = false;
				o2.inTargetDensity = 0;
				bitmap = BitmapFactory.decodeResource(res, id, o2);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "Encounter problem when decode bitmap");
				bitmap = null;
			} catch (Exception e){
				bitmap = null;
			}
			
			return bitmap;
	}
}
