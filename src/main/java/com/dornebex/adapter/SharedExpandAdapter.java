/*
 * Shows a grid of drawable resource IDs in which each cell's container is highlighted when its
 * position is marked selected. Selection lives in a map from position to Boolean that
 * setNewSelection, removeSelection and clearSelection change, each followed by a redraw. getView
 * tests only whether a position is present in the map, while isPositionChecked returns the stored
 * value. So a position stored as false is highlighted but still reports unchecked.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.HashMap;

public class SharedExpandAdapter extends BaseAdapter{
	private static final String TAG = "GalleryExpandAdapter";
	
	private Context mContext = null;
	private int[] mGallery = null;
	/**
	 * Keyed by grid position. A key mapped to false still gets the highlighted background, because
	 * getView checks only for presence.
	 */
	private HashMap<Integer, Boolean> mSelection = null;
	
	public SharedExpandAdapter(int[] image, Context context) {
		mContext = context;
		mGallery = image; 
		mSelection = new HashMap<Integer, Boolean>();
	}
	
	@Override
	public int getCount() {
		return mGallery.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) mContext 
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_gallery, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.grid_image);
			holder.flImgContainer = (FrameLayout) convertView.findViewById(R.id.grid_img_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Log.d(TAG, "mGallery - 0= "+ mGallery[0]);	
		holder.ivImage.setImageResource(mGallery[position]);
		// The container carries its position so that a caller holding the view can map it back to
		// a grid index.
		holder.flImgContainer.setTag(position);
					
		// For example, after setNewSelection(2, false), get(2) returns Boolean.FALSE rather than
		// null, so cell 2 gets bg_selected.
		if (mSelection.get(position) != null) {
			holder.flImgContainer.setBackgroundResource(R.drawable.bg_selected);// this is a selected position
		}else holder.flImgContainer.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
			
		return convertView;
	}
	
    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    /**
     * Positions never set read as false; otherwise the stored value is returned as is.
     */
    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        Log.v("checked", position + " result = "+result);
        return result == null ? false : result;
    }

    /**
     * Removing the key returns the cell to the grey background; clearSelection does the same for
     * every cell.
     */
    public void removeSelection(int position) {
        mSelection.remove(Integer.valueOf(position));
        notifyDataSetChanged();
    }

    public void clearSelection() {

        mSelection.clear();
        notifyDataSetChanged();
    }
	
    private static class ViewHolder {
		 private ImageView ivImage;
		 private FrameLayout flImgContainer;
	}

}
