/*
 * Pages through full-screen zoomable images, one page per drawable resource ID. ViewPager calls
 * instantiateItem to inflate a page, add it to the container and return it as the page key, and it
 * hands that key back to isViewFromObject and destroyItem. Tapping an image asks the hosting
 * SharedViewerActivity to show or hide its action bar.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dornebex.activity.SharedViewerActivity;
import com.dornebex.media.ScaleImageView;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class SharedViewerAdapter extends PagerAdapter{

	private static final String TAG = "SharedViewerAdapter";
    
	private Activity mActivity = null;	
	private int[] mImageResID = null;
	private LayoutInflater inflater = null;	

    // constructor
	public SharedViewerAdapter(Activity activity, int[] imageResId) {
        this.mActivity = activity;
        mImageResID = imageResId;
        Log.d(TAG, "res length = "+imageResId.length);
    }

    @Override
    public int getCount() {
        return mImageResID.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view itself, so identity comparison suffices. The cast
        // requires the image_viewer layout root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	
        Log.d(TAG,"instantiate item, position="+position+" value="+mImageResID[position]);
        
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so that the view is added explicitly below, matching the explicit
        // removeView in destroyItem.
        View viewLayout = inflater.inflate(R.layout.image_viewer, container, false);
        ScaleImageView imgDisplay = (ScaleImageView) viewLayout.findViewById(R.id.imgDisplay);
 
        imgDisplay.setImageResource(mImageResID[position]);
        // The cast in the handler requires the adapter to have been built with a
        // SharedViewerActivity.
        imgDisplay.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "image clicked");
				((SharedViewerActivity)mActivity).showHideActionbar();
			}
		});
 
        ((ViewPager) container).addView(viewLayout);
 
        return viewLayout;
    }

    /**
     * Removes the same view that instantiateItem returned for this position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
 
    }	
	
}
