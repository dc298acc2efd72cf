/*
 * Runnable that copies the activity's mIsLike flag onto the user of the first list item, then
 * refreshes the adapter so the view shows it.
 */
package com.dornebex.activity;

import com.bradera.util.Log;

class ProfileActivityMeLikeStatusUpdater implements Runnable 
{
    final ProfileActivity.SendLikeCb sendLikeCb;
    private final ProfileActivity activity;

    ProfileActivityMeLikeStatusUpdater(ProfileActivity.SendLikeCb sendLikeCb, ProfileActivity activity) {
    	this.sendLikeCb = sendLikeCb;
    	this.activity = activity;
    }
    
    @Override
    public void run() 
    {
    	// mIsLike is read when run executes, not when the runnable is built, so any change made in
    	// between is picked up.
    	activity.mItems.get(0).getUser().setMeLikeThisStatus(activity.mIsLike);
    	Log.d(ProfileActivity.TAG, "like=" + activity.mItems.get(0).isMeLikeThisStatus());
    	activity.mAdapter.notifyDataSetChanged();
    }
}
