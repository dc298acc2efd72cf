/*
 * Handles an incoming link by taking the last segment of its URI path as a profile id and showing
 * a profile dialog for that id. The activity finishes at once if the link has no data or no usable
 * id.
 */
package com.dornebex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dornebex.dialog.NicProfileDialog;
import com.bradera.util.Log;

public class NicLinkActivity extends FragmentActivity
{
	private static final String TAG = NicLinkActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent it = this.getIntent();
		Uri data = it.getData();
		
		Log.d(TAG, "data:" + data);
		
		if(data == null) 
		{
			this.finish();
		}
		else 
		{
	        String url = data.getScheme() + "://"
	            + data.getHost() + "/" + data.getLastPathSegment();
	        
	        // The last path segment of the link is the profile id
	        String userId = data.getLastPathSegment();
	        
	        // A segment that reads "null" is rejected just like a real null, so a link ending in
	        // /null closes the activity without opening a dialog.
	        if(userId == null || userId.compareTo("null") == 0)
	        {
	        	this.finish();
	        	return;
	        }
			
			Bundle args = new Bundle();
			args.putString("id", userId);
			args.putBoolean("is_outside", true);
			
			NicProfileDialog ls = NicProfileDialog.newInstance(args);
	        // The dialog is attached through the support fragment manager under the tag "NIC".
	        ls.show(getSupportFragmentManager(), "NIC");
		}
	}
}
