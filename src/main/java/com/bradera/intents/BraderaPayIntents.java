/*
 * Holds the package name and action strings for a companion app, and checks whether it is
 * installed by asking PackageManager for its package info, treating NameNotFoundException as not
 * installed.
 */
package com.bradera.intents;

import android.content.Context;
import android.content.pm.PackageManager;

public class BraderaPayIntents 
{
	public final static String PACKAGE_NAME = "com.bradera.pay";
	
	public final static String HOME_INTENT = "com.bradera.ui.EWALLET_HOME";
	
	public final static String VA_TO_VA_INTENT = "com.bradera.ui.EWALLET_HOME";
	
	public static boolean isBraderaPayInstalled(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		try
		{
		    // The returned info is discarded; only whether the call throws decides the result.
		    packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
		    return true;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}
		return false;
	}
}
