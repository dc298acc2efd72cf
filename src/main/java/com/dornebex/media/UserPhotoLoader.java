/*
 * Routes photo loads to two loaders, keyed by user id: friend photos go to a FriendPhotoLoader,
 * the user's own photos to a MyPhotoLoader. Only the friend loader gets an ImageCache from
 * findOrCreateCache, and only when the context is a FragmentActivity. Fade-in settings also reach
 * only the friend loader. start and stop toggle exit-early on both loaders, and the cache methods
 * remove or clear entries in each.
 */
package com.dornebex.media;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bradera.R;
import com.bradera.model.User;
import com.bradera.util.Log;

public class UserPhotoLoader {

    private final static String TAG = "UserPhotoLoader";
    private FriendPhotoLoader mFriendPhotoLoader = null;
    private MyPhotoLoader mMyPhotoLoader = null;

    public UserPhotoLoader(Context mContext, ImageCache.ImageCacheParams cacheParams) {
        mFriendPhotoLoader = new FriendPhotoLoader(mContext);
        mMyPhotoLoader = new MyPhotoLoader(mContext);
        if (mContext instanceof FragmentActivity) {
            // Any other kind of Context leaves the friend loader without this cache.
            mFriendPhotoLoader.setImageCache(ImageCache.findOrCreateCache((FragmentActivity) mContext, cacheParams));
        }

        // Both loaders start with the none drawable as their loading image until setLoadingImage
        // replaces it.
        mFriendPhotoLoader.setLoadingImage(R.drawable.none);
        mMyPhotoLoader.setLoadingImage(R.drawable.none);
    }

    public void setImageFadeIn(boolean fadein, int duration) {
        mFriendPhotoLoader.setImageFadeIn(fadein, duration);
    }

    public void setLoadingImage(int resID) {
        mFriendPhotoLoader.setLoadingImage(resID);
        mMyPhotoLoader.setLoadingImage(resID);
    }

    public int loadFriendPhoto(User user, ImageView iv) {
        // A missing user, id or view returns IMAGELOAD_DONE without starting a load or changing
        // the view; every load overload guards the same way.
        if ((user == null || user.getId() == null) || (iv == null)) return ImageWorker.IMAGELOAD_DONE;
        return mFriendPhotoLoader.loadImage(user.getId(), iv);
    }

    public int loadFriendPhoto(User user, ImageView iv, boolean nowait) {
        if ((user == null || user.getId() == null) || (iv == null)) return ImageWorker.IMAGELOAD_DONE;
        return mFriendPhotoLoader.loadImage(user.getId(), iv, nowait);
    }

    public int loadFriendPhoto(String userId, ImageView iv) {
        if ((userId == null) || (iv == null)) return ImageWorker.IMAGELOAD_DONE;
        return mFriendPhotoLoader.loadImage(userId, iv);
    }

    public int loadFriendPhoto(String userId, ImageView iv, boolean nowait) {
        if ((userId == null) || (iv == null)) return ImageWorker.IMAGELOAD_DONE;
        return mFriendPhotoLoader.loadImage(userId, iv, nowait);
    }

    public int loadUserPhoto(User user, ImageView iv) {
        Log.d(TAG, "loadUserPhoto1");
        if ((user == null || user.getId() == null) || (iv == null)) return ImageWorker.IMAGELOAD_DONE;
        return mMyPhotoLoader.loadImage(user.getId(), iv);
    }

    public int loadUserPhoto(User user, ImageView iv, boolean nowait) {
        Log.d(TAG, "loadUserPhoto2");
        if ((user == null || user.getId() == null) || (iv == null)) return ImageWorker.IMAGELOAD_DONE;
        return mMyPhotoLoader.loadImage(user.getId(), iv, nowait);
    }

    public int loadUserPhoto(String userId, ImageView iv) {
        Log.d(TAG, "loadUserPhoto3");
        if ((userId == null) || (iv == null)) return ImageWorker.IMAGELOAD_DONE;
        return mMyPhotoLoader.loadImage(userId, iv);
    }

    public int loadUserPhoto(String userId, ImageView iv, boolean nowait) {
        Log.d(TAG, "loadUserPhoto4");
        if ((userId == null) || (iv == null)) return ImageWorker.IMAGELOAD_DONE;
        return mMyPhotoLoader.loadImage(userId, iv, nowait);
    }

    public void removeCacheFriendPhoto(String data) {
        mFriendPhotoLoader.getImageCache().removeCache(data);
    }

    public void removeCache(String userId) {
        // A null or empty id is ignored. Otherwise the entry is removed from both loaders' caches,
        // since both are keyed by user id.
        if (userId == null || userId.isEmpty()) return;

        mFriendPhotoLoader.getImageCache().removeCache(userId);
        mMyPhotoLoader.getImageCache().removeCache(userId);
    }

    public void clearCache() {
        Log.d(TAG, "clearCache");
        mFriendPhotoLoader.getImageCache().clearCaches();
        // The own-photo loader is cleared through clearLocalCache, not through getImageCache.
        mMyPhotoLoader.clearLocalCache();
    }

    public void start() {
        mFriendPhotoLoader.setExitTasksEarly(false);
        mMyPhotoLoader.setExitTasksEarly(false);
    }

    /**
     * Sets exit-early on both loaders; start clears the flag on both again.
     */
    public void stop() {
        mFriendPhotoLoader.setExitTasksEarly(true);
        mMyPhotoLoader.setExitTasksEarly(true);
    }

}
