package com.bradera.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.bradera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a PNG thumbnail for the pincode and returns its file Uri, or null on any failure.
 */
public class ImageThumbnailer extends AsyncTask<Uri, Integer, Uri> {
	
	/// Tag name for this class for logging purpose
	private static final String TAG = "ImageThumbnailer";

	/// Android context class pointer
	private Context mContext = null;
	
	/// pincode of the thumbnail belongs
	private String mPinCode = null;
	
	/// image path of the file to be thumbnailed
	private String mImagePath = null;

	/// Image uri of the file to be thumbnailed
	private Uri mImageUri = null;

	/// type of bytes to be thumbnailed
	private int mByteStreamType = 0;

	
	/** 
	 * How much the size of thumbnail is compared to normal thumbnail size. 
	 */
	private float mCoefSize = 1;
	
	/**
	 * When true, the thumbnail comes from filepath, and the Uri argument is used only for the EXIF
	 * rotation lookup.
	 */
	private boolean video = false;
	private String filepath = null ;

	/**
	 * Create instance of image thumbnail generator
	 * 
	 * @param context
	 * @param pincode pincode of the image
	 * @param streamtype type of stream \see mByteStreamType
	 */
	public ImageThumbnailer(Context context, String pincode, int streamtype) {
		mContext = context;
		mPinCode = pincode;
		mByteStreamType = streamtype;
	}

	/**
	 * Create instance of image thumbnail generator
	 * 
	 * @param context
	 * @param pincode pincode of the image
	 * @param streamtype type of stream \see mByteStreamType
	 * @param mCoefSize how much the size of thumbnail is compared to normal thumbnail size.
	 */
	public ImageThumbnailer(Context context, String pincode, int streamtype, float mCoefSize) {
		mContext = context;
		mPinCode = pincode;
		mByteStreamType = streamtype;
		this.mCoefSize = mCoefSize;
	}
	
	public ImageThumbnailer(Context context, String pincode, int streamtype, boolean video, String filepath) {
		this.filepath = filepath;
		this.video = video;
		
		mContext = context;
		mPinCode = pincode;
		mByteStreamType = streamtype;
	}
	
	public ImageThumbnailer(Context context, String pincode, int streamtype, boolean video, String filepath, float mCoefSize) {
		this.filepath = filepath;
		this.video = video;
		mContext = context;
		mPinCode = pincode;
		mByteStreamType = streamtype;
		this.mCoefSize = mCoefSize;
	}
	
	public static int getExifRotation(File imageFile) {
		if (imageFile != null) {
			try {
				ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
				// We only recognize a subset of orientation tag values
				switch (exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED)) {

					case ExifInterface.ORIENTATION_ROTATE_90:
						return 90;

					case ExifInterface.ORIENTATION_ROTATE_180:
						return 180;

				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;

				// Some digital cameras make a mess, and use these weird orientation codes :-(
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					return 90;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					return 180;
				// A request for UNDEFINED orientation just decays to our default, which is no rotation, so fall through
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

	@Override
	protected Uri doInBackground(Uri... uri) {
		Uri retval = null;
		
		if (uri.length != 1) {
			throw new IllegalArgumentException("We expect to process only one Uri");
		}
		String path = uri[0].getPath();
		Log.d(TAG, "path="+path);
		try {
			Bitmap thumb = null;
			if (video){
				try {
					thumb = ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Video.Thumbnails.MICRO_KIND);
				}catch(Exception ex){
					thumb = null;
				}
			// Create a thumbnail image according to the size of the bitmap
			} else {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				// This pass reads only the bounds. The stream is reopened for the pixel decode
				// because this one has been consumed.
				BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri[0]), null, o);
				float REQUIRED_SIZEX = 240;
				float REQUIRED_SIZEY = 240;

				// Images at most 100 px tall get a 400x100 box instead of 240x240, and mCoefSize
				// then scales both sides.
				if (o.outHeight <=100){
					REQUIRED_SIZEX = 400;
					REQUIRED_SIZEY = 100;
				}

				REQUIRED_SIZEX = REQUIRED_SIZEX * mCoefSize;
				REQUIRED_SIZEY = REQUIRED_SIZEY * mCoefSize;
				
				int widthTmp = o.outWidth, heightTmp = o.outHeight;
				
				int scaleX = 1;
				int scaleY = 1;
				if (o.outWidth > REQUIRED_SIZEX) {
					// The factor is 2 raised to the rounded log2 of the size ratio. Width 1000
					// against 240 gives log2(1000/240) = 2.06, rounded to 2, so the factor is 4
					// and the decoded width is 250.
					scaleX = (int)Math.pow(2, (int)Math.round(Math.log(REQUIRED_SIZEX / (double)o.outWidth) / Math.log(0.5)));
				}
				if (o.outHeight > REQUIRED_SIZEY) {
					scaleY = (int)Math.pow(2, (int)Math.round(Math.log(REQUIRED_SIZEY / (double)o.outHeight) / Math.log(0.5)));
				}

				int scale = 1;
				// The larger factor wins, so the axis that needs the most reduction decides. The
				// result is always a power of two.
				if (scaleX > scaleY) {
					scale = scaleX;
				} else {
					scale = scaleY;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;
				o2.inDither = false;
				o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
				thumb = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri[0]), null, o2);
			}
			// A null thumbnail returns null before any file is written.
			if (thumb == null) {
				Log.d(TAG, "null thumb");
				mContext = null;
				return retval;
			}
			
			// Here we do modification of ExifOrientation if there exist >0 
			int exifRotation = getExifRotation(new File(uri[0].getPath()));
			if (exifRotation != 0) {
				Log.d(TAG, "ROTATE: "+exifRotation);
				Matrix matrix = new Matrix();
				matrix.setRotate(exifRotation);
				thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
			}

			File thumbFile = CatfishPhotoStorage.getDownloadThumbFile(mContext, mPinCode);
			FileOutputStream fileOut = new FileOutputStream(thumbFile);
			// PNG is lossless, so the quality value 80 has no effect.
			thumb.compress(Bitmap.CompressFormat.PNG, 80, fileOut);
			// Recycling is done only after compress has written every pixel to the stream.
			thumb.recycle();
			
			try {
				fileOut.flush();
				fileOut.close();
			} catch(IOException ex){
				ex.printStackTrace();
			}
			
			retval = Uri.fromFile(thumbFile);
		} catch (FileNotFoundException e) {
    		Log.e(TAG, "FAIL TO SAVE THE THUMBNAIL");
			e.printStackTrace();
			retval = null;
		} catch (Exception ex){
    		Log.e(TAG, "FATAL ERROR WHEN CREATE THE THUMBNAIL");
			ex.printStackTrace();
			retval = null;
		}
				
		// Clearing the context keeps the finished task from holding on to it.
		mContext = null;
		return retval;
	}
}
