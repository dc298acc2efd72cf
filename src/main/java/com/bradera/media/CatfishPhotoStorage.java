/*
 * Maps user, friend, promoted and pool images to fixed folders under external storage, and decodes
 * them into scaled Bitmaps, falling back to drawables named in the app's manifest meta-data when
 * no file can be read. Almost every accessor first calls isPhotoStorageMounted, which reads static
 * flags that only updatePhotoStorageState sets. startWatchingPhotoStorage must therefore run
 * before any file or stored image is returned, and its receiver keeps the flags current
 * afterwards. File names join a key to a prefix: "pf" for the user, "pff" for friends, "img" for
 * promoted photos. A photo is replaced by writing to the file from a *Temp method and then calling
 * the matching setTempTo* method, which moves the temp file over the current one.
 */
package com.bradera.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.bradera.pool.PoolDataStorage;
import com.bradera.pool.PoolLimitedDownloadExecutor;
import com.bradera.service.CatfishService;
import com.bradera.util.ExifRotateUtils;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Every member is static, so callers use the class without creating an instance; the only shared
 * state is the mount flags, the receiver and the last thumbnail id.
 */
public class CatfishPhotoStorage extends StorageDir {
	private static final String TAG = "CatfishPhotoStorage";
	
	/**
	 * Sizes in density-independent units. Where this class scales them itself, it multiplies by
	 * display density and rounds, so 48 at density 2.0 becomes 96 pixels; the other sizes are
	 * handed to ImageReScaler as they are.
	 */
	public static final float DEFAULT_EXTRALARGE_SIZE = 120f;
	public static final float DEFAULT_LARGE_SIZE = 100f;
	public static final float DEFAULT_SUPER_EXTRALARGE_SIZE = 125f;
	public static final float DEFAULT_PROFILEPHOTO_SIZE = 75f;
	public static final float DEFAULT_THUMBNAIL_SIZE = 48f;
	public static final float DEFAULT_SMALLTHUMBNAIL_SIZE = 24f;
	public static final float DEFAULT_BIGTHUMBNAIL_SIZE = 75f;

	/**
	 * Each pool path is computed once when the class loads and ends with a slash, so a file name
	 * can be appended directly, as getUndownloadedThumbBitmap does with mPoolThumbnailPath.
	 */
	public static final String mPoolParentPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.example.photoapp/pool/";
	public static final String mPoolThumbnailPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.example.photoapp/pool/thumbs/";
	public static final String mPoolProfilePicPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.example.photoapp/pool/profile_pic/";
	public static final String mPoolThumbnailProfilePath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.example.photoapp/pool/profile/";
 
	/**
	 * Has no trailing slash; the directory getters below append "/image", "/files", "/thumbs" or
	 * "/cache".
	 */
	public static final String mParentPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.example.photoapp";
	
	/**
	 * Non-null exactly while watching is active; startWatchingPhotoStorage and
	 * stopWatchingPhotoStorage test it so the receiver is registered at most once.
	 */
	private static BroadcastReceiver mExternalStorageReceiver = null;
	/**
	 * Both flags start false, so isPhotoStorageMounted reports unmounted until
	 * startWatchingPhotoStorage has called updatePhotoStorageState.
	 */
	public static boolean mExternalStorageAvailable = false;
	public static boolean mExternalStorageWriteable = false;

	/**
	 * Last timestamp handed out by UniqueThumbId; it is static, so every instance compares against
	 * the same value.
	 */
	private static long unique_thumb_id = 0;
	/**
	 * Creates millisecond ids for file names. If the clock still reads the value returned last
	 * time, it waits until the clock moves on, so two calls in a row cannot return the same id.
	 */
	public static class UniqueThumbId {
	    // Get current TS in ms, make sure we don't return the same ts twice
	    public synchronized long generate() {
	        // wait(1) needs the object's monitor, which the synchronized method holds.
	        // Interruptions are swallowed and the loop re-reads the clock. For example, if the
	        // last id is 5000 and the clock still reads 5000, it waits until it reads 5001 or
	        // more.
	        long temp = System.currentTimeMillis();
	        while (temp == unique_thumb_id) {
	            try {
	                wait(1);
	            } catch (InterruptedException e) {}
	            temp = System.currentTimeMillis();
	        }
	        unique_thumb_id = temp;
	        return unique_thumb_id;
	    }
	}

	/**
	 * The Context argument is not read; the result is always mParentPath plus a fixed subfolder.
	 */
	public static String getImageStorageDir(Context context) {
		return mParentPath + "/image";
	}
	
	public static String getPhotoStorageDir(Context context) {
		return mParentPath + "/files";
	}
	
	public static String getThumbnailStorageDir(Context context) {
		return mParentPath + "/thumbs";
	}

	public static String getCacheStorageDir(Context context) {
		return mParentPath + "/cache";
	}
	
	/**
	 * Points to the shared download folder under the storage root, outside the app's own data
	 * folder.
	 */
	public static String getExternalDownloadDir(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/download";
	}

	/**
	 * Logs each missing condition separately. It returns true only for a read-write mount, so a
	 * read-only card makes every accessor behave as if there were no storage.
	 */
	public static boolean isPhotoStorageMounted() {
		if (!mExternalStorageAvailable)
			Log.e(TAG, "External Storage is not available");
		if (!mExternalStorageWriteable)
			Log.e(TAG, "External Storage is not writable");
		return (mExternalStorageAvailable && mExternalStorageWriteable);
	}
	
	/**
	 * Uses the "defaultUserPhoto" meta-data drawable as the fallback.
	 */
	public static Bitmap getUserProfilePhotoBitmap(Context context) {
		return getUserProfilePhotoBitmap(context,
				getDefaultUserPhotoId(context));
	}

	/**
	 * The fallback is skipped only when defaultrid is null. A resource id of 0 from a failed
	 * meta-data lookup is boxed to a non-null Integer, so rescaleFromResources is still called
	 * with 0.
	 */
	public static Bitmap getUserProfilePhotoBitmap(Context context,
			Integer defaultrid) {
		Bitmap bm = getUserProfilePhotoBitmapOnly(context,
				DEFAULT_THUMBNAIL_SIZE);
		if (bm == null && defaultrid != null)
			bm = ImageReScaler.rescaleFromResources(context.getResources(),
					defaultrid, DEFAULT_THUMBNAIL_SIZE);

		return bm;
	}
	
	/**
	 * Builds the path "pf" + user PIN + ".jpg" in the files folder. It returns null without
	 * decoding when storage is not mounted or the PIN is null; otherwise the result is whatever
	 * rescaleFromFilePath returns for that path.
	 */
	public static Bitmap getUserProfilePhotoBitmapOnly(Context context,
			float thumbnailsize) {
		Bitmap bm = null;
		if (isPhotoStorageMounted() && CatfishService.getUserPIN() != null) {
			String fname = "pf" + CatfishService.getUserPIN() + ".jpg";
			File f = new File(getPhotoStorageDir(context), fname);
			bm = ImageReScaler.rescaleFromFilePath(context, f.getAbsolutePath(),
					thumbnailsize);
		}
		return bm;
	}

	/**
	 * Returns null if storage is unmounted or the file is absent. Any exception raised while
	 * rescaling is logged and also turns into null.
	 */
	public static Bitmap getPhotoThumbSized(Context context, String path) {
		Bitmap bm = null;
		if (isPhotoStorageMounted()) {
			FileInputStream fi = null;
			boolean fileopened = false;
			try {
				File f = new File(path);
				if (f.exists()) {					
					bm = ImageReScaler.rescaleFromFilePath(context, f.getAbsolutePath(), DEFAULT_THUMBNAIL_SIZE);
				}
			} catch (Exception e) {
				Log.e(TAG, "Error: " + e.toString());
				bm = null;
			}
			finally {
				if (fileopened) {
					try {
						fi.close();
					}
					catch (IOException e) {}
				}
			}
		}
		return bm;
	}
	
	/**
	 * Same lookup as getFriendProfilePhotoBitmap with three arguments, with the default user
	 * drawable as the fallback.
	 */
	public static Bitmap getFriendProfilePhotoBitmap(Context context,
			String friendpin) {
		return getFriendProfilePhotoBitmap(context, friendpin,
				getDefaultUserPhotoId(context));
	}

	/**
	 * Reads the friend's "pff" photo, not the "img" promoted file; only the fallback drawable
	 * differs, which is the "defaultUserPhotoPromoteGroup" meta-data entry.
	 */
	public static Bitmap getPromoteBitmap(Context context,
			String friendpin) {
		return getFriendProfilePhotoBitmap(context, friendpin,
				getDefaultUserPhotoPromoteGroup(context));
	}
	
	/**
	 * Tries the friend's stored photo at thumbnail size first. It decodes the fallback drawable
	 * only when no bitmap was produced and a drawable id was given.
	 */
	public static Bitmap getFriendProfilePhotoBitmap(Context context,
			String friendpin, Integer defaultrid) {
		Bitmap bm = getFriendProfilePhotoBitmapOnly(context, friendpin,
				DEFAULT_THUMBNAIL_SIZE);
		if (bm == null && defaultrid != null)
			bm = ImageReScaler.rescaleFromResources(context.getResources(),
					defaultrid, DEFAULT_THUMBNAIL_SIZE);
		return bm;
	}

	/**
	 * getFriendProfilePhotoFile returns null when the file is missing or storage is unmounted, so
	 * in that case nothing is decoded and null is returned.
	 */
	public static Bitmap getFriendProfilePhotoBitmapOnly(Context context,
			String friendpin, float thumbnailsize) {
		Bitmap bm = null;
		File f = getFriendProfilePhotoFile(context, friendpin);
		if (f != null) {
			Log.d(TAG, "getFriendProfilePhotoBitmap PATH=" + f.getAbsolutePath());
			bm = ImageReScaler.rescaleFromFilePath(context, f.getAbsolutePath(),
					thumbnailsize);
		}

		return bm;
	}

	/**
	 * Same as the float overload, but passes an int size to rescaleFromFilePath.
	 */
	public static Bitmap getFriendProfilePhotoBitmapOnly(Context context,
			String friendpin, int thumbnailsize) {
		Bitmap bm = null;
		File f = getFriendProfilePhotoFile(context, friendpin);
		if (f != null) {
			Log.d(TAG, "getFriendProfilePhotoBitmap PATH=" + f.getAbsolutePath());
			bm = ImageReScaler.rescaleFromFilePath(context, f.getAbsolutePath(),
					thumbnailsize);
		}
		return bm;
	}

	/**
	 * Decodes the stored ".thumb.jpg" file at its saved size, without sampling, as ARGB_8888.
	 * Running out of memory or a vanished file yields null, and the stream is closed in finally.
	 */
	public static Bitmap getFriendProfileThumbBitmap(Context context,
			String friendpin) {
		Bitmap bm = null;
		File f = getFriendProfileThumbFile(context, friendpin);
		if (f !=null ) {
			if (f.exists()) {
				FileInputStream fi = null;
				try {
					fi = new FileInputStream(f);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inDither = false;
					bm = BitmapFactory.decodeStream(fi, null, options);
				}
				catch (OutOfMemoryError e) {
					Log.e(TAG, "Encounter problem when decode bitmap");
					bm = null;
				}
				catch (FileNotFoundException e) {
					Log.e(TAG, "Error:" + e.toString());
					bm = null;
				}
				finally {
					if (fi!=null) {
						try {
							fi.close();
						}
						catch (IOException e) {}
					}
				}
			}
		}
		return bm;
	}

	
	/**
	 * createFriendProfileThumbFile leaves an existing file in place, and FileOutputStream
	 * truncates it, so the new JPEG at quality 60 replaces the old thumbnail. Nothing is written
	 * if that call returns null. Errors while compressing are caught here, and the stream is still
	 * closed.
	 */
	public static void saveFriendProfileThumbBitmap(Context context, String friendpin, Bitmap b) {
		File f= createFriendProfileThumbFile(context, friendpin);
		if (f !=null ) {
			FileOutputStream out = null;

			try {
				out = new FileOutputStream(f);
				b.compress(Bitmap.CompressFormat.JPEG, 60, out);
			} catch (Exception e) {
			} finally {
				if (out!=null) {
					try {
						out.close();
					} catch (IOException e) {}
				}
			}
		}
	}
	
	/**
	 * The thumbnail is removed first, whatever happens to the main photo. The result is false only
	 * when the main "pff" file was not found, for example when storage is unmounted. So a friend
	 * with only a thumbnail gets it deleted and still returns false.
	 */
	public static boolean delFriendFoto(Context context, String friendpin) {
		File f = getFriendProfilePhotoFile(context, friendpin);
		File thumbf = getFriendProfileThumbFile(context, friendpin);
		if (thumbf!=null)
			thumbf.delete();
		
		if (f==null )
			return false;
		else 
		if (f.exists())
			f.delete();
		
		return true;
	}
	
	/**
	 * Uses the promoted "img" file at profile-photo size, 75 units, with the default user drawable
	 * as fallback.
	 */
	public static Bitmap getPromotedProfilePhotoBitmap(Context context,
			String friendpin) {
		return getPromotedProfilePhotoBitmap(context, friendpin,
				getDefaultUserPhotoId(context));
	}

	/**
	 * Same two-step lookup as the friend version, but both the file and the fallback are decoded
	 * at DEFAULT_PROFILEPHOTO_SIZE.
	 */
	public static Bitmap getPromotedProfilePhotoBitmap(Context context,
			String friendpin, Integer defaultrid) {
		Bitmap bm = getPromotedProfilePhotoBitmapOnly(context, friendpin,
				DEFAULT_PROFILEPHOTO_SIZE);
		if (bm == null && defaultrid != null)
			bm = ImageReScaler.rescaleFromResources(context.getResources(),
					defaultrid, DEFAULT_PROFILEPHOTO_SIZE);
		return bm;
	}

	/**
	 * getPromoteFriendProfilePhotoFile returns a File only when it already exists, so null means
	 * there is nothing to decode.
	 */
	public static Bitmap getPromotedProfilePhotoBitmapOnly(Context context,
			String friendpin, float thumbnailsize) {
		Bitmap bm = null;
		File f = getPromoteFriendProfilePhotoFile(context, friendpin);
		if (f != null)
			bm = ImageReScaler.rescaleFromFilePath(context, f.getAbsolutePath(),
					thumbnailsize);
		return bm;
	}

	/**
	 * Int-size overload of the float version above.
	 */
	public static Bitmap getPromotedProfilePhotoBitmapOnly(Context context,
			String friendpin, int thumbnailsize) {
		Bitmap bm = null;
		File f = getPromoteFriendProfilePhotoFile(context, friendpin);
		if (f != null)
			bm = ImageReScaler.rescaleFromFilePath(context, f.getAbsolutePath(),
					thumbnailsize);
		return bm;
	}

	/**
	 * Returns true when the promoted file was found. What delete() returns does not change the
	 * result.
	 */
	public static boolean delPromotedFriendPhoto(Context context, String friendpin) {
		File f = getPromoteFriendProfilePhotoFile(context, friendpin);
		if (f!= null) {
			f.delete();
			return true;
		}
		else 
			return false;
	}
	
	/**
	 * Looks in the pool download folder for "pff" + key + ".jpg". When the key equals the user's
	 * PIN, it uses the "pf" name instead. A null key produces the name "pffnull.jpg" through
	 * string concatenation. If that decode fails, it tries getPromoteBitmap, which reads the
	 * friend's photo and then the promote drawable. When storage is unmounted, only the promote
	 * drawable at the end is used.
	 */
	public static Bitmap getPromotedFriendProfilePhotoBitmapInPool(Context context, String friendpin) {
		Bitmap bm = null;
		if (isPhotoStorageMounted()) {
			String fname = "pff" + friendpin + ".jpg";
			if (friendpin!=null) {
				if ( friendpin.equals(CatfishService.getUserPIN()) )
					fname = "pf" + CatfishService.getUserPIN() + ".jpg";
			}
			File f = new File(PoolLimitedDownloadExecutor.mParentFilePath, fname);
			bm = ImageReScaler.rescaleFromFilePath(context, f.getAbsolutePath(),
					DEFAULT_THUMBNAIL_SIZE);
			if (bm == null) {
				bm = getPromoteBitmap(context, friendpin);
			}
		}
		if (bm == null) {
			bm = ImageReScaler.rescaleFromResources(context.getResources(),
					getDefaultUserPhotoPromoteGroup(context), DEFAULT_THUMBNAIL_SIZE);
		}
		return bm;
	}
	
	/**
	 * Because getUserProfilePhotoFile creates an empty file when none exists, this returns a Uri
	 * whenever storage is mounted and the folder setup succeeds, even before any photo has been
	 * saved.
	 */
	public static Uri getUserProfilePhotoFileUri(Context context) {
		File f = CatfishPhotoStorage.getUserProfilePhotoFile(context);
		if (f == null)
			return null;
		else
			return Uri.fromFile(f);
	}
	
	/**
	 * Creates the files folder and an empty ".nomedia" marker, which tells the Android media
	 * scanner to skip the folder. It then creates an empty photo file if none exists, so callers
	 * always get a path they can open for writing. An IOException from the marker step leaves f
	 * null.
	 */
	public static File getUserProfilePhotoFile(Context context) {
		File f = null;
		if (isPhotoStorageMounted()) {
			String fname = "pf" + CatfishService.getUserPIN() + ".jpg";
			try {
				File path = new File(getPhotoStorageDir(context));
				path.mkdirs();
				File noscan = new File(getPhotoStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}

				f = new File(getPhotoStorageDir(context), fname);
				if (!f.exists()) {
					Log.d(TAG, "Create New User Profile Photo: " + fname);
					f.createNewFile();					
				}
			}
			catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
		}
		else {
			Log.e(TAG, "Error: SDCard is NOT MOUNTED");
		}
		return f;
	}

	/**
	 * Like getFriendProfilePhotoFile, but creates an empty file when it is missing instead of
	 * returning null.
	 */
	public static File createFriendProfilePhotoFile(Context context, String friendpin) {
		File f = null;
		if (isPhotoStorageMounted()) {
			String fname = "pff" + friendpin + ".jpg";
			try {
				File path = new File(getPhotoStorageDir(context));
				path.mkdirs();
				File noscan = new File(getPhotoStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}
				f = new File(getPhotoStorageDir(context), fname);
				if (!f.exists()) {
					Log.d(TAG, "Create New Friend Profile Photo: " + fname);
					f.createNewFile();					
				}
			}
			catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
		}
		return f;
	}

	/**
	 * Returns null unless the photo already exists, but it still creates the folder and the
	 * ".nomedia" marker as a side effect.
	 */
	public static File getFriendProfilePhotoFile(Context context, String friendpin) {
		File f= null;
		if (isPhotoStorageMounted()) {
			String fname = "pff" + friendpin + ".jpg";
			try {
				File path = new File(getPhotoStorageDir(context));
				path.mkdirs();
				File noscan = new File(getPhotoStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}
				f = new File(getPhotoStorageDir(context), fname);
				f= f.exists() ? f : null;
			} catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
		}
		return f;
	}

	/**
	 * Thumbnail counterpart of createFriendProfilePhotoFile, using the ".thumb.jpg" suffix next to
	 * the full photo.
	 */
	public static File createFriendProfileThumbFile(Context context, String friendpin) {
		File f = null;
		if (isPhotoStorageMounted()) {
			String fname = "pff" + friendpin + ".thumb.jpg";
			try {
				File path = new File(getPhotoStorageDir(context));
				path.mkdirs();
				File noscan = new File(getPhotoStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}
				f = new File(getPhotoStorageDir(context), fname);
				if (!f.exists()) {
					Log.d(TAG, "Create New Friend Profile Photo: " + fname);
					f.createNewFile();					
				}
			} catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
		}
		return f;
	}

	/**
	 * Returns the thumbnail File only if it already exists; otherwise it returns null, also after
	 * an IOException from the marker step.
	 */
	public static File getFriendProfileThumbFile(Context context, String friendpin) {
		File f= null;
		if (isPhotoStorageMounted()) {
			String fname = "pff" + friendpin + ".thumb.jpg";
			try {
				File path = new File(getPhotoStorageDir(context));
				path.mkdirs();
				File noscan = new File(getPhotoStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}
				f = new File(getPhotoStorageDir(context), fname);
				f = f.exists() ? f: null;
			} catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
		}
		return f;
	}

	/**
	 * Always hands back a fresh, empty ".jpg.temp" file by deleting any leftover first. Writers
	 * fill it, and setTempToFriendPhotoProfile then swaps it in. An IOException makes the result
	 * null.
	 */
	public static File getFriendProfilePhotoFileTemp(Context context, String friendpin) {
		File f = null;
		if (isPhotoStorageMounted()) {
			String fname =  "pff" + friendpin + ".jpg.temp";
			try {
				File path = new File(getPhotoStorageDir(context));
				path.mkdirs();
				File noscan = new File(getPhotoStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}
				f = new File(getPhotoStorageDir(context), fname);
				if (f.exists()) {
					Log.d(TAG,"Temporary File (" + fname + ") exists. Delete.");
					f.delete();
				}
				if (!f.exists()) {
					Log.d(TAG, "Create New Friend Temporary Profile Photo: " + fname);
					f.createNewFile();					
				}
			} catch (IOException e) {
				Log.e(TAG,"Error:" + e.toString());
				f = null;
			}
		}
		return f;
	}
	
	/**
	 * Uses the image folder and the "img" prefix. It returns the file only if it exists, and
	 * returns null for unmounted storage or any IOException.
	 */
	public static File getPromoteFriendProfilePhotoFile(Context context, String friendpin) {
		if (isPhotoStorageMounted()) {
			String fname = "img" + friendpin + ".jpg";
			try {
				File path = new File(getImageStorageDir(context));
				path.mkdirs();
				File noscan = new File(getImageStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}
				File f = new File(getImageStorageDir(context), fname);
				if (f.exists())
					return f;
			}
			catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Temp file for promoted photos, emptied the same way and swapped in by
	 * setTempToPromoteFriendPhotoProfile.
	 */
	public static File getPromoteFriendProfilePhotoFileTemp(Context context, String friendpin) {
		File f = null;
		if (isPhotoStorageMounted()) {
			String fname =  "img" + friendpin + ".jpg.temp";
			try {
				File path = new File(getImageStorageDir(context));
				path.mkdirs();
				File noscan = new File(getImageStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}
				f = new File(getImageStorageDir(context), fname);
				if (f.exists()) {
					Log.d(TAG,"Temporary File (" + fname + ") exists. Delete.");
					f.delete();
				}
				if (!f.exists()) {
					Log.d(TAG, "Create New Promote Friend Temporary Profile Photo: " + fname);
					f.createNewFile();					
				}
			}
			catch (IOException e) {
				Log.e(TAG,"Error:" + e.toString());
			}
		}
		else
			f = null;
		
		return f;
	}
	
	/**
	 * Temp file for the user's own photo, named from the current PIN. It returns null when storage
	 * is unmounted or file creation fails; setTempToUserPhotoProfile swaps it in.
	 */
	public static File getUserProfilePhotoFileTemp(Context context) {
		File f = null;
		if (isPhotoStorageMounted()) {
			String fname =  "pf" + CatfishService.getUserPIN() + ".jpg.temp";
			try {
				File path = new File(getPhotoStorageDir(context));
				path.mkdirs();
				File noscan = new File(getPhotoStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}

				f = new File(getPhotoStorageDir(context), fname);
				if (f.exists()) {
					Log.d(TAG,"Temporary File (" + fname + ")exists. Delete.");
					f.delete();
				}
				if (!f.exists()) {
					Log.d(TAG, "Create New User Temporary Profile Photo:" + fname);
					f.createNewFile();					
				}
			} catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
				f = null;
			}
		} else {
			Log.e(TAG, "Error: SDCard is NOT MOUNTED");
			f = null;
		}
		return f;
	}

	/**
	 * Downscales the friend's full photo to 24 units and saves it as the ".thumb.jpg" file. If
	 * decoding fails it returns null and leaves any existing thumbnail untouched.
	 */
	public static Bitmap makeFriendThumbProfile(Context context,
			String friendpin) {

		File oriFile = new File(getPhotoStorageDir(context), "pff" + friendpin + ".jpg");
		
		Bitmap bm = ImageReScaler.rescaleFromFilePath(context,
				oriFile.getAbsolutePath(), DEFAULT_SMALLTHUMBNAIL_SIZE);

		if (bm == null) {
			return null;
		}
		else {
			saveFriendProfileThumbBitmap(context,friendpin,bm);
		}
		return bm;
	}

	/**
	 * Does nothing unless a temp file exists.
	 */
	public static void setTempToFriendPhotoProfile(Context context, String friendpin) {
		File tempFile = new File(getPhotoStorageDir(context),
				"pff" + friendpin + ".jpg.temp");
		File oriFile = new File(getPhotoStorageDir(context), "pff" + friendpin
				+ ".jpg");
		File thumbFile = new File(getPhotoStorageDir(context), "pff" + friendpin
				+ ".thumb.jpg");

		if (tempFile.exists() && tempFile.exists()) {
			// The current photo is deleted before the rename because File.renameTo onto an
			// existing file is platform-dependent. The old thumbnail is then dropped and rebuilt
			// from the new photo, so the two cannot diverge.
			oriFile.delete();
			tempFile.renameTo(new File(getPhotoStorageDir(context), "pff"
					+ friendpin + ".jpg"));
			if (thumbFile.exists())
				thumbFile.delete();
			makeFriendThumbProfile(context, friendpin);
		}
	}
	

	/**
	 * Same delete-then-rename swap for the "img" promoted file; no thumbnail is kept for these.
	 */
	public static void setTempToPromoteFriendPhotoProfile(Context context,
			String friendpin) {
		File tempFile = new File(getImageStorageDir(context), "img"
				+ friendpin + ".jpg.temp");
		File oriFile = new File(getImageStorageDir(context), "img" + friendpin
				+ ".jpg");
		if (tempFile.exists() && tempFile.exists()) {
			oriFile.delete();
			tempFile.renameTo(new File(getImageStorageDir(context), "img"
					+ friendpin + ".jpg"));
		}
	}

	
	/**
	 * The PIN is read three times, so it must not change during the call, or the temp and target
	 * names would refer to different users.
	 */
	public static void setTempToUserPhotoProfile(Context context) {
		File tempFile = new File(getPhotoStorageDir(context),
				"pf" + CatfishService.getUserPIN() + ".jpg.temp");
		File oriFile = new File(getPhotoStorageDir(context), "pf" + CatfishService.getUserPIN()
				+ ".jpg");
		if (tempFile.exists() && tempFile.exists()) {
			oriFile.delete();
			tempFile.renameTo(new File(getPhotoStorageDir(context), "pf"
					+ CatfishService.getUserPIN() + ".jpg"));
		}
	}

	/**
	 * Returns the same result as getFriendProfilePhotoFile: the existing "pff" file, or null.
	 */
	public static File getFriendPhotoFileForPoolPromote(Context context, String friendpin) {
		File f = getFriendProfilePhotoFile(context, friendpin);
		if (f == null)
			return null;
		return f;
	}
	
	/**
	 * The pool thumbnail path is mPoolThumbnailPath with the message sequence appended and no
	 * extension. The file is decoded at full size. When storage is unmounted, the file is absent
	 * or decoding fails, the "defaultPoolPhoto" drawable is decoded unscaled instead, so the
	 * result comes from the resource rather than from storage.
	 */
	public static Bitmap getUndownloadedThumbBitmap(Context context, String msgsequence) {
		Bitmap bm = null;
		if (isPhotoStorageMounted()) {
			File f = new File(mPoolThumbnailPath + msgsequence);
			Log.d(TAG, " POOL THUMBNAIL FILE = " + mPoolThumbnailPath + msgsequence);
			if (f.exists() ) {
				FileInputStream fi = null;
				try {
					fi = new FileInputStream(f);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inDither = false;
					bm = BitmapFactory.decodeStream(fi, null, options);
				}
				catch(OutOfMemoryError e) {
					Log.e(TAG, "Encounter problem when decode bitmap");
					bm = null;
				}
				catch (FileNotFoundException e) {
					Log.e(TAG, "Error:" + e.toString());
					bm = null;
				}
				finally {
					if (fi!=null) {
						try {
							fi.close();
						}
						catch (IOException e) {}
					}
				}
			}
		}
		if (bm == null) {
			bm = BitmapFactory.decodeResource(context.getResources(), CatfishPhotoStorage.getDefaultPoolPhotoId(context));
		}
		return bm;		
	}
	
	/**
	 * uristr is parsed as a java.net.URI and turned into a File, so it is expected to be a file:
	 * URI. A malformed string is logged and returns null, as does a missing file.
	 */
	public static Bitmap getDownloadThumbBitmapOnly(Context context, String uristr) {
		Bitmap bm = null;
		if (isPhotoStorageMounted()) {
			FileInputStream fi = null;
			try {
				URI uri = new URI(uristr);
				File f = new File(uri);
				if (f.exists() ) {
					int scale = 1;
					try {
						BitmapFactory.Options optbound = new BitmapFactory.Options();
						optbound.inJustDecodeBounds = true;	
						fi = new FileInputStream(f);
						BitmapFactory.decodeStream(fi, null, optbound);
						DisplayMetrics metrics = context.getResources().getDisplayMetrics();
						// The first pass decodes only the bounds. The target is 120 units times
						// density, rounded, so density 1.5 gives 180.5, truncated to 180 pixels.
						// calculateSampleSize turns the bounds and this target into the sample
						// size used by the second pass.
						int pixels = (int) (CatfishPhotoStorage.DEFAULT_EXTRALARGE_SIZE * metrics.density + 0.5f);
						scale  = ImageReScaler.calculateSampleSize(optbound.outWidth, optbound.outHeight, pixels);	
						// the bounds pass consumed the stream; close it before reopening
						try {
							fi.close();
						} catch (IOException e) {}
						fi = new FileInputStream(f);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inSampleSize = scale;
						options.inDither = false;
						bm = BitmapFactory.decodeStream(fi, null, options);
						// Applies the EXIF orientation by drawing into a new rotated bitmap. The
						// unrotated one is recycled right away so two full bitmaps are not kept in
						// memory.
						int deg = ExifRotateUtils.getExifRotation(f);
						if (deg!=0) {
							Log.d(TAG,"ROTATE: " + deg);
							Matrix m = new Matrix();
							m.setRotate(deg);
							Bitmap rotatedbm = Bitmap.createBitmap(bm, 0,0,bm.getWidth(),bm.getHeight(),m, true);
							bm.recycle();
							bm = rotatedbm;
						}
					}
					catch (OutOfMemoryError e) {
						Log.e(TAG, "Encounter problem when decode bitmap");
						bm = null;
					}
					catch (FileNotFoundException e) {
						Log.e(TAG, "Error:" + e.toString());
						bm = null;
					}
					finally {
						if (fi!=null) {
							try {								
								fi.close();
							 }
							 catch (IOException e) {}
						}
					}
				}
			} catch (URISyntaxException e) {
				Log.e(TAG, "Error: " + e.toString());
				bm = null;
			}
		}
		return bm;
	}

	
	/**
	 * Looks up a drawable by name in the app's own package. getIdentifier returns 0 when no
	 * drawable has that name, and that 0 is passed on as it is.
	 */
	public static Bitmap getStickerIconThumbBitmap(Context context, String resourceStr) {
		int resourceid = context.getResources().getIdentifier(resourceStr, "drawable", context.getPackageName());
		Bitmap bm = ImageReScaler.rescaleFromResourcesMini(context.getResources(), resourceid,
				CatfishPhotoStorage.DEFAULT_LARGE_SIZE);
		return bm;
	}

	/**
	 * Same name lookup as the icon variant, but uses the full rescaler at 125 units.
	 */
	public static Bitmap getStickerThumbBitmap(Context context, String resourceStr) {
		int resourceid = context.getResources().getIdentifier(resourceStr, "drawable", context.getPackageName());
		Bitmap bm = ImageReScaler.rescaleFromResources(context.getResources(), resourceid,
				CatfishPhotoStorage.DEFAULT_SUPER_EXTRALARGE_SIZE);
		return bm;
	}

	/**
	 * Falls back to the default user drawable at thumbnail size when the file cannot be read or
	 * the URI is malformed.
	 */
	public static Bitmap getDownloadThumbBitmap(Context context, String uristr) {
		Bitmap bm = getDownloadThumbBitmapOnly(context, uristr);
		if (bm == null) {
			bm = ImageReScaler.rescaleFromResources(context.getResources(), getDefaultUserPhotoId(context),
				CatfishPhotoStorage.DEFAULT_THUMBNAIL_SIZE);
		}
		return bm;
	}
	
	/**
	 * The if governs only the try statement, so the fallback below runs for unmounted storage too.
	 * Any exception, including a malformed URI, leads to the "defaultPoolPhoto" drawable decoded
	 * unscaled.
	 */
	public static Bitmap getDownloadThumbBitmapInPool(Context context, String uristr) {
		Bitmap bm = null;
		if (isPhotoStorageMounted()) 
		try {
			URI uri = new URI(uristr);

			File f = new File(uri);

			bm = ImageReScaler.rescaleFromFilePath(context, f.getAbsolutePath(), 69f);
		}
		catch (Exception e) {
			Log.e(TAG, "Error: " + e.toString());
			bm = null;
		}
		if (bm == null) {
			bm = BitmapFactory.decodeResource(context.getResources(), CatfishPhotoStorage.getDefaultPoolPhotoId(context));
		}
		return bm;
	}

	/**
	 * Same as the two-argument version, but the fallback is a drawable named "nopic_pool", looked
	 * up in the given Resources under the given package.
	 */
	public static Bitmap getDownloadThumbBitmapInPool(Context context, String uristr
			, Resources res, String themePackage) {
		Bitmap bm = null;
		if (isPhotoStorageMounted()) 
		try {
			URI uri = new URI(uristr);

			File f = new File(uri);

			bm = ImageReScaler.rescaleFromFilePath(context, f.getAbsolutePath(), 69f);
		}
		catch (Exception e) {
			Log.e(TAG, "Error: " + e.toString());
			bm = null;
		}
		if (bm == null) {
			int id = res.getIdentifier("nopic_pool","drawable", themePackage);
			bm = BitmapFactory.decodeResource(res, id);
		}
		return bm;
	}

	/**
	 * Decodes the file at full size without sampling. A missing file, running out of memory or any
	 * other exception falls back to the default pool drawable.
	 */
	public static Bitmap getDownloadImageInPool(Context context, String filepath) {
		Bitmap bm = null;
		if (isPhotoStorageMounted()) {
			FileInputStream fi = null;
			try {
				File f = new File(filepath);
				if (f.exists() ) {
					try {
						fi = new FileInputStream(f);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inDither = false;
						bm = BitmapFactory.decodeStream(fi, null, options);
					}
					catch(OutOfMemoryError e) {
						Log.e(TAG, "Encounter problem when decode bitmap");
						bm = null;
					}
					catch (FileNotFoundException e) {
						Log.e(TAG, "Error:" + e.toString());
						bm = null;
					}
					finally {
						if (fi!=null) {
							try {
								fi.close();
							} catch (IOException e) {}
						}
					}
				}	
			}
			catch (Exception e) {
				Log.e(TAG, "Error: " + e.toString());
				bm = null;
			}
		}
		if (bm == null) {
			bm = BitmapFactory.decodeResource(context.getResources(), CatfishPhotoStorage.getDefaultPoolPhotoId(context));
		}
		return bm;
	}

	
	/**
	 * Only looks up an existing "<link>.png" in the thumbs folder; it never creates one and
	 * returns null when the file is absent.
	 */
	public static File getThumbStream(Context context, String fizzlink) {
		File f = null;
		if (isPhotoStorageMounted()) {
			UniqueThumbId uid = new UniqueThumbId();
			String fname = fizzlink + ".png";
			try {
				File path = new File(getThumbnailStorageDir(context));
				path.mkdirs();
				File noscan = new File(getThumbnailStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}			
				f= new File(getThumbnailStorageDir(context), fname);
				if (f.exists())
					return f;
			} catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
		}
		return null;		
	}
	
	/**
	 * Unlike getThumbStream, this always recreates "<link>.png" as an empty file ready to be
	 * written, and returns null only when storage is unmounted.
	 */
	public static File getDownloadThumbStream(Context context, String fizzlink) {
		File f = null;
		if (isPhotoStorageMounted()) {
			UniqueThumbId uid = new UniqueThumbId();
			String fname = fizzlink + ".png";
			try {
				File path = new File(getThumbnailStorageDir(context));
				path.mkdirs();
				File noscan = new File(getThumbnailStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}			
				f= new File(getThumbnailStorageDir(context), fname);
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
		}
		return f;		
	}
	
	/**
	 * Each call builds a name of the form "ft<pin>.<ms>.jpg" from UniqueThumbId. Because the
	 * shared last id is compared, calls in quick succession get different names.
	 */
	public static File getDownloadThumbFile(Context context, String friendpin) {
		File f = null;
		if (isPhotoStorageMounted()) {
			UniqueThumbId uid = new UniqueThumbId();
			String fname = "ft" + friendpin + "." + uid.generate() + ".jpg";
			try {
				File path = new File(getThumbnailStorageDir(context));
				path.mkdirs();
				File noscan = new File(getThumbnailStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}			
				f= new File(getThumbnailStorageDir(context), fname);
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
		}
		return f;
	}

	/**
	 * Returns null when no topic row matches the key. Otherwise it loads the thumbnail from the
	 * row's "imagethumburi" column, which also supplies the pool fallback. The finally block
	 * closes the cursor on both return paths.
	 */
	public static Bitmap getPoolPhotoInDBThread(Context c, String topic_key) {
		PoolDataStorage pds = new PoolDataStorage(c);
		Cursor cursor = pds.getTopic(topic_key);
		try {
			if (cursor.moveToFirst()) {
				return CatfishPhotoStorage.getDownloadThumbBitmapInPool(c, cursor.getString(cursor
					.getColumnIndex("imagethumburi")));
			}
			else
				return null;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Deletes any file of that name in the cache folder and creates an empty one, so callers
	 * always start writing from empty.
	 */
	public static File getCacheFile(Context context, String filename) {
		File f = null;
		if (isPhotoStorageMounted()) {
			try {
				File path = new File(getCacheStorageDir(context));
				path.mkdirs();
				File noscan = new File(getCacheStorageDir(context),".nomedia");
				if (!noscan.exists()) {
					noscan.createNewFile();
				}			
				f= new File(getCacheStorageDir(context), filename);
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
		}
		return f;
	}

	/**
	 * Two decode passes read the file by path. The first gets bounds only; the second uses a
	 * sample size for 48 units times density, so density 2.0 gives 96 pixels. There is no drawable
	 * fallback: a missing file, unmounted storage or running out of memory returns null.
	 */
	public static Bitmap getPoolProfilePhotoImage(Context context, String path) {
		Bitmap bm = null;
		if (isPhotoStorageMounted()) {
			try {
	    		File f = new File(path);
	    		if (f.exists() ) {
	    			try {
	    				BitmapFactory.Options optbound = new BitmapFactory.Options();
	    				optbound.inJustDecodeBounds = true;	
	    				BitmapFactory.decodeFile(path, optbound);
	    				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    				int pixels = (int) (CatfishPhotoStorage.DEFAULT_THUMBNAIL_SIZE * metrics.density + 0.5f);
	    				int scale  = ImageReScaler.calculateSampleSize(optbound.outWidth, optbound.outHeight, pixels);
	    				BitmapFactory.Options options = new BitmapFactory.Options();
	    				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    				options.inSampleSize = scale;
	    				options.inDither = false;
	    				bm = BitmapFactory.decodeFile(path,options);
	    			}
	    			catch (OutOfMemoryError e) {
	    				Log.e(TAG, "Encounter problem when decode bitmap");
	    				bm = null;
	    			}
	    		}		
	    	}
	    	catch (Exception e) {
	    		Log.e(TAG, "Error: " + e.toString());
	    		bm = null;
	    	}
		}
		
		return bm;
	}
		
	/**
	 * A normal mount sets both flags, a read-only mount sets only availability, and every other
	 * state, such as removed or shared, clears both.
	 */
	private static void updatePhotoStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = mExternalStorageAvailable = false;
		}
	}
	
	/**
	 * Calling this again while watching does nothing. The "file" data scheme is required because
	 * media broadcasts carry a file URI, and a filter with no scheme would not match them. The
	 * state is read once right after registering because the receiver only reacts to later
	 * changes.
	 */
	public static void startWatchingPhotoStorage(Context context) {
		if (mExternalStorageReceiver == null) {
            mExternalStorageReceiver = new BroadcastReceiver() {
            	@Override
                public void onReceive(Context context, Intent intent) {
                	Log.d(TAG, "----Storage: " + intent.getData() + ", ACTION: " + intent.getAction());
                	updatePhotoStorageState();
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); 
            filter.addDataScheme("file");
            context.registerReceiver(mExternalStorageReceiver, filter);
            updatePhotoStorageState();
        }
	}

	/**
	 * Must be given a context the receiver was registered with, since unregisterReceiver on
	 * another context throws. Clearing the field allows watching to start again later.
	 */
	public static void stopWatchingPhotoStorage(Context context) {
		if (mExternalStorageReceiver != null) {
			context.unregisterReceiver(mExternalStorageReceiver);
			mExternalStorageReceiver = null;
		}
	}

	/**
	 * Reads the drawable id from the "defaultUserPhoto" manifest meta-data entry. A missing key
	 * gives Bundle.getInt's default of 0, and a failed package lookup also returns 0.
	 */
	private static int getDefaultUserPhotoId(Context context) {
		int resourceId = 0;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info;
		try {
			info = pm.getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
			resourceId = info.metaData.getInt("defaultUserPhoto");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			resourceId = 0;
		}
		Log.d(TAG, " --- Notification, getNotificationIconFriend = --- " + resourceId);
		return resourceId;
	}
	
	/**
	 * Same lookup for the "defaultUserPhotoPromoteGroup" entry, which supplies the fallback
	 * drawable for promoted and promote-group images.
	 */
	private static int getDefaultUserPhotoPromoteGroup(Context context) {
		int resourceId = 0;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info;
		try {
			info = pm.getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
			resourceId = info.metaData.getInt("defaultUserPhotoPromoteGroup");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			resourceId = 0;
		}
		Log.d(TAG, " --- Notification, getNotificationIconFriend = --- " + resourceId);
		return resourceId;
	}

	/**
	 * Same lookup for the "defaultPoolPhoto" entry. The pool loaders decode this drawable unscaled
	 * whenever a pool image cannot be read.
	 */
	private static int getDefaultPoolPhotoId(Context context) {
		int resourceId = 0;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info;
		try {
			info = pm.getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
			resourceId = info.metaData.getInt("defaultPoolPhoto");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			resourceId = 0;
		}
		Log.d(TAG, " --- Notification, getNotificationIconFriend = --- " + resourceId);
		return resourceId;
	}	

}
