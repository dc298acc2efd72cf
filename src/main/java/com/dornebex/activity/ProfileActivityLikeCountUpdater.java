/*
 * Runnable that writes a given like count into the first item of a ProfileActivity's list, then
 * tells the adapter to redraw.
 */
package com.dornebex.activity;

import com.bradera.util.Log;

class ProfileActivityLikeCountUpdater implements Runnable 
{
    final ProfileActivity.SendLikeCb sendLikeCb;
    private final ProfileActivity activity;
    private final int likeCount;

    ProfileActivityLikeCountUpdater(ProfileActivity.SendLikeCb sendLikeCb, ProfileActivity activity, int likeCount) {
    	this.sendLikeCb = sendLikeCb;
    	this.activity = activity;
    	this.likeCount = likeCount;
    }
    
    @Override
    public void run() 
    {
    	// This expects mItems to hold at least one entry; on an empty list, get(0) throws.
    	activity.mItems.get(0).setStatusLike(likeCount);
    	Log.d(ProfileActivity.TAG, "like=" + activity.mItems.get(0).getStatusLike());
    	activity.mAdapter.notifyDataSetChanged();
    }
}
