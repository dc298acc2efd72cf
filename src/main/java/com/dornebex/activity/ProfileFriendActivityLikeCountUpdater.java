/*
 * Runnable that stores a given like count on the first item of a ProfileFriendActivity's list,
 * then notifies the adapter so the shown count updates.
 */
package com.dornebex.activity;

import com.bradera.util.Log;

class ProfileFriendActivityLikeCountUpdater implements Runnable 
{
    final ProfileFriendActivity.SendLikeCb sendLikeCb;
    private final ProfileFriendActivity activity;
    private final int likeCount;

    ProfileFriendActivityLikeCountUpdater(ProfileFriendActivity.SendLikeCb sendLikeCb, ProfileFriendActivity activity, int likeCount) {
    	this.sendLikeCb = sendLikeCb;
    	this.activity = activity;
    	this.likeCount = likeCount;
    }
    
    @Override
    public void run() 
    {
    	// The count is fixed when the runnable is built, and mItems must hold at least one entry.
    	activity.mItems.get(0).setStatusLike(likeCount);
    	Log.d(ProfileFriendActivity.TAG, "like=" + activity.mItems.get(0).getStatusLike());
    	// Without this call, the list would keep showing the old count.
    	activity.mAdapter.notifyDataSetChanged();
    }
}
