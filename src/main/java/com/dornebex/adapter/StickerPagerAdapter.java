/*
 * Supplies one StickerGridFragment per sticker package to a ViewPager. FragmentPagerAdapter calls
 * getItem when a page's fragment must be created. The listener and image loader go to the fragment
 * through its factory method, while the package fields travel in the argument bundle. The package
 * list is copied at construction, so the page count stays fixed until a new adapter is made.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dornebex.fragment.StickerGridFragment;
import com.dornebex.media.StikerImageLoader;
import com.dornebex.view.ChatsBottomBarView;
import com.bradera.sticker.StickerMessageObject;
import com.bradera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends FragmentPagerAdapter{
	
	private Context mContext;
	/**
	 * Filled once in the constructor; getCount and getItem read it.
	 */
	private List<StickerMessageObject> mStickers = new ArrayList<StickerMessageObject>();
	private ChatsBottomBarView.onAttachmentClickListener mStickerListener;
	private StikerImageLoader mLoader = null;
	private static final String TAG = StickerPagerAdapter.class.getSimpleName();

	public StickerPagerAdapter(FragmentManager fm, Context context, List<StickerMessageObject> stickers, 
	ChatsBottomBarView.onAttachmentClickListener stickerListener, StikerImageLoader loader) {
		super(fm);
		mContext = context;
		mStickers.addAll(stickers);
		Log.d(TAG, "sticker size:"+mStickers.size());
		mStickerListener = stickerListener;
		mLoader = loader;
	}	
	
	@Override
	public int getCount() {
		return mStickers.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is made on each call; FragmentPagerAdapter calls this only when it does
		// not already hold the fragment for that page.
		StickerGridFragment fragment = StickerGridFragment.newInstance(mStickerListener, mLoader);
		StickerMessageObject stikerMsgObj = null;
		// A position beyond the list leaves the object null, and the bundle then carries only the
		// page number.
		if (mStickers != null && position < mStickers.size()) {
			stikerMsgObj = mStickers.get(position);
			Log.d(TAG, "stikerMsgObj:"+stikerMsgObj);
		}
		Bundle args = new Bundle();
        // Stored one-based, so position 0 is stored as 1.
        args.putInt("object", position + 1); // Our object is just an integer :-P
        if (stikerMsgObj != null) {
	        args.putStringArray("stickerIds",stikerMsgObj.stickerIds);
	        args.putInt("stickerCount", stikerMsgObj.stickerCount);
	        args.putString("stickerPackageId", stikerMsgObj.stickerPackageId);
	        args.putString("stickerPackageName", stikerMsgObj.stickerPackageName);
	        args.putString("stickerPackageDescription", stikerMsgObj.stickerPackageDescription);
	        args.putString("stickerPackagePublisher", stikerMsgObj.stickerPackagePublisher);
	        // The price is stored as text through String.valueOf, so the fragment must read it
	        // with getString.
	        args.putString("stickerPackagePrice", String.valueOf(stikerMsgObj.stickerPackagePrice));
	        // Frame sizes go in as a Serializable, so the fragment reads them back with
	        // getSerializable.
	        args.putSerializable("stickerSize", stikerMsgObj.stickerFrameSize);
        	Log.d(TAG, "@@@desc "+ stikerMsgObj.stickerPackageDescription); 
        } else {
        	Log.d(TAG, "sticker object null");
        }
        fragment.setArguments(args);
        return fragment;
	}
	
	/**
	 * Returns null, so no page titles are shown.
	 */
	@Override
    public CharSequence getPageTitle(int position) {
		return null;
    }

}
