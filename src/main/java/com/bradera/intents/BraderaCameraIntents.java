/*
 * Static helpers that check whether one package is installed and whether a file name has an image
 * suffix the editor accepts, alongside the package and activity names used to target that app.
 */
package com.bradera.intents;

import android.content.Context;
import android.content.pm.PackageManager;

public class BraderaCameraIntents
{
	public final static String PACKAGE_NAME = "com.bradera.camera";
	
	public final static String EDITOR_INTENT = "com.bradera.camera.PhotoEditorActivity";
	public final static String NO_FEEDBACK_EDITOR_INTENT = "com.niltava.javana.photo.PhotoEditorActivity";
	
	public static boolean isBraderaCameraInstalled(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		try
		{
		    // Only existence matters: a missing package throws NameNotFoundException, which makes
		    // the method return false.
		    packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
		    return true;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}
		return false;
	}
	
	public static boolean isPhotoEditorSupported(String file)
	{
		// The suffix test is case-sensitive, so photo.JPG passes while photo.Jpg and photo.jpeg
		// return false; a null name throws NullPointerException.
		if (file.endsWith(".jpg") == false && 
			file.endsWith(".png") == false &&
			file.endsWith(".JPG") == false && 
			file.endsWith(".PNG") == false &&
			file.endsWith(".JPEG") == false)
			return false;
		return true;
	}
}
